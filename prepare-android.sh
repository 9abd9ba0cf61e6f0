#!/usr/bin/env bash
# Maven's generate-sources step (pom.xml): puts the support library AARs' classes on the class path
# and builds R and the resource apk with Debian's aapt, as the Android build would.
set -euo pipefail
cd "$(dirname "$0")"
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/aar $T/classes $T/test-classes $T/generated-sources/r

res_args=()
packages=()
for aar in $T/aars/main/*.aar $T/aars/test/*.aar; do
    name=$(basename "$aar" .aar)
    # the test folder holds the main AARs too
    if [ "$aar" = "$T/aars/test/$name.aar" ] && [ -f "$T/aars/main/$name.aar" ]; then continue; fi
    dir=$T/aar/$name
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    # test-scope AARs (androidx.test:monitor) go to the test class path only
    out=$T/classes
    [ -f "$T/aars/main/$name.aar" ] || out=$T/test-classes
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d "$out"; fi
    done
    if [ "$out" = "$T/classes" ]; then
        if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then res_args+=(-S "$dir/res"); fi
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -I $FRAMEWORK \
    -S src/main/res "${res_args[@]}" \
    --extra-packages "$extra" \
    -J $T/generated-sources/r -F $T/resources.ap_

# Robolectric finds the app's manifest and resources through this file
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=org.veldevia.yslf.billlist
PROPS
