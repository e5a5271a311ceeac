// Stand-in for Firebase Dynamic Links' DynamicLink and its builders: assembles the long link locally.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * A long dynamic link: {@code https://<domain>/?link=<deep link>} followed by the Android
 * (amv) and iOS (ibi, isi, imv, ius) parameters that were set.
 */
public final class DynamicLink {

    static final String PARAM_LINK = "link";

    private final Uri uri;

    DynamicLink(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    public static final class Builder {
        private Uri link;
        private String domainUriPrefix;
        private Uri longLink;
        private AndroidParameters androidParameters;
        private IosParameters iosParameters;

        Builder() {
        }

        public Builder setLink(Uri link) {
            this.link = link;
            return this;
        }

        /** A bare domain such as "links.example"; https is assumed. */
        public Builder setDynamicLinkDomain(String dynamicLinkDomain) {
            this.domainUriPrefix = "https://" + dynamicLinkDomain;
            return this;
        }

        public Builder setLongLink(Uri longLink) {
            this.longLink = longLink;
            return this;
        }

        public Builder setAndroidParameters(AndroidParameters androidParameters) {
            this.androidParameters = androidParameters;
            return this;
        }

        public Builder setIosParameters(IosParameters iosParameters) {
            this.iosParameters = iosParameters;
            return this;
        }

        /**
         * @throws IllegalArgumentException if no link or no domain was set
         */
        public DynamicLink buildDynamicLink() {
            if (link == null || domainUriPrefix == null) {
                throw new IllegalArgumentException("A link and a dynamic link domain are required");
            }
            Uri prefix = Uri.parse(domainUriPrefix);
            Uri.Builder builder = prefix.buildUpon();
            if (prefix.getPath() == null || prefix.getPath().isEmpty()) {
                builder.path("/");
            }
            builder.appendQueryParameter(PARAM_LINK, link.toString());
            if (androidParameters != null && androidParameters.minimumVersion > 0) {
                builder.appendQueryParameter("amv", Integer.toString(androidParameters.minimumVersion));
            }
            if (iosParameters != null) {
                appendIfSet(builder, "ibi", iosParameters.bundleId);
                appendIfSet(builder, "isi", iosParameters.appStoreId);
                appendIfSet(builder, "imv", iosParameters.minimumVersion);
                appendIfSet(builder, "ius", iosParameters.customScheme);
            }
            return new DynamicLink(builder.build());
        }

        /**
         * Completes with the long link (the one set with setLongLink, or else the one
         * buildDynamicLink makes) as the short link: nothing is shortened here. Fails when
         * neither can be made.
         */
        public Task<ShortDynamicLink> buildShortDynamicLink() {
            final Uri shortLink;
            if (longLink != null) {
                shortLink = longLink;
            } else {
                try {
                    shortLink = buildDynamicLink().getUri();
                } catch (IllegalArgumentException e) {
                    return Tasks.forException(e);
                }
            }
            // The task is already complete when returned, whereas Firebase's completes only after
            // a round trip to its server.
            return Tasks.<ShortDynamicLink>forResult(new ShortDynamicLink() {
                @Override
                public Uri getShortLink() {
                    return shortLink;
                }
            });
        }

        private static void appendIfSet(Uri.Builder builder, String key, String value) {
            if (value != null && !value.isEmpty()) {
                builder.appendQueryParameter(key, value);
            }
        }
    }

    public static final class AndroidParameters {
        final int minimumVersion;

        AndroidParameters(int minimumVersion) {
            this.minimumVersion = minimumVersion;
        }

        public static final class Builder {
            private int minimumVersion;

            /**
             * Records no package name, so built links carry no apn parameter, unlike Firebase,
             * whose no-argument builder uses the calling app's package name.
             */
            public Builder() {
            }

            public Builder setMinimumVersion(int minimumVersion) {
                this.minimumVersion = minimumVersion;
                return this;
            }

            public AndroidParameters build() {
                return new AndroidParameters(minimumVersion);
            }
        }
    }

    public static final class IosParameters {
        final String bundleId;
        final String appStoreId;
        final String minimumVersion;
        final String customScheme;

        IosParameters(String bundleId, String appStoreId, String minimumVersion, String customScheme) {
            this.bundleId = bundleId;
            this.appStoreId = appStoreId;
            this.minimumVersion = minimumVersion;
            this.customScheme = customScheme;
        }

        public static final class Builder {
            private final String bundleId;
            private String appStoreId;
            private String minimumVersion;
            private String customScheme;

            public Builder(String bundleId) {
                this.bundleId = bundleId;
            }

            public Builder setAppStoreId(String appStoreId) {
                this.appStoreId = appStoreId;
                return this;
            }

            public Builder setMinimumVersion(String minimumVersion) {
                this.minimumVersion = minimumVersion;
                return this;
            }

            public Builder setCustomScheme(String customScheme) {
                this.customScheme = customScheme;
                return this;
            }

            public IosParameters build() {
                return new IosParameters(bundleId, appStoreId, minimumVersion, customScheme);
            }
        }
    }
}
