#!/usr/bin/env bash
# Makes R for com.briraria.sia and for every library package, and the resource package Robolectric
# reads, with Debian's aapt (aapt1) against framework-res. Usage: aapt.sh <repo root> <app target dir>
set -euo pipefail
root=$1
target=$2
aars="$root/build/aars/target"
gen="$target/generated-sources/r"
rm -rf "$gen" && mkdir -p "$gen" "$target/test-classes/com/android/tools"
res_args=(-S "$root/src/main/res")
[ -d "$root/src/main/assets" ] && res_args+=(-A "$root/src/main/assets")
for dir in "$aars"/aar-res/*; do res_args+=(-S "$dir"); done
aapt package -f -m --auto-add-overlay \
  -M "$root/src/main/AndroidManifest.xml" "${res_args[@]}"\
  -I /usr/share/android-framework-res/framework-res.apk -J "$gen" \
  --extra-packages "$(paste -sd: "$aars/aar-packages.txt")" -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.briraria.sia
PROPS
