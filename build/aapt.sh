#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar, puts their classes on the class path and links
# the app's resources with theirs: R classes in target/generated-sources/r, resources in
# target/moviehistory-res.apk (read by Robolectric, see src/test/resources/com/android/tools).
# Usage: build/aapt.sh FRAMEWORK_RES_APK
set -euo pipefail
framework=$1
target=target
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r"

args=()
packages=()
for aar in "$target"/aar/main/*.aar; do
    dir=${aar%.aar}
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$target/classes" -x 'META-INF/*'
    [ -d "$dir/res" ] && args+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -n 1 | cut -d'"' -f2)")
    fi
done
for aar in "$target"/aar/test/*.aar; do
    [ -e "$aar" ] || continue
    unzip -q -o "$aar" classes.jar -d "${aar%.aar}"
    unzip -q -o "${aar%.aar}/classes.jar" -d "$target/test-classes" -x 'META-INF/*'
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" -A src/main/assets \
    -I "$framework" -J "$target/generated-sources/r" -F "$target/moviehistory-res.apk" \
    --extra-packages "$extra"
