#!/usr/bin/env bash
# Unpacks every AAR that copy-dependencies put in $1/aars: classes into $1/classes (this module's jar),
# resources into $1/aar-res/<name> (made readable for Debian's aapt1), and the library packages that
# own resources into $1/aar-packages.txt, for build/aapt.sh.
set -euo pipefail
target=$1
rm -rf "$target/aar-x" "$target/aar-res"
mkdir -p "$target/classes" "$target/aar-x" "$target/aar-res"
: > "$target/aar-packages.txt"
for aar in "$target"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$target/aar-x/$name"
  mkdir -p "$dir"
  unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes"
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    cp -r "$dir/res" "$target/aar-res/$name"
  fi
  if [ -s "$dir/R.txt" ] || [ -d "$target/aar-res/$name" ]; then
    sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1 >> "$target/aar-packages.txt"
  fi
done
# aapt1 reads resources written for aapt2 after three textual fixes.
find "$target/aar-res" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E \
  -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
  -e '/<declare-styleable/,/<\/declare-styleable>/ s#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
  -e '/<declare-styleable/,/<\/declare-styleable>/ s#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g'
find "$target/aar-res" -name '*.xml' -not -path '*/values*' -print0 | xargs -0 -r sed -i -e 's#"@id/#"@+id/#g'
sort -u -o "$target/aar-packages.txt" "$target/aar-packages.txt"
