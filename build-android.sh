#!/usr/bin/env bash
# Android part of the Maven build (run by exec-maven-plugin in generate-sources):
# unpacks the AARs that Maven copied to target/aars, puts their classes on the class paths,
# compiles the resources with Debian's aapt into R classes and a resource apk, and writes the
# test_config.properties that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")"
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"

# extract <aar> <dir> <classes dir>: unpacks the AAR and its jars into the classes dir
extract() {
    mkdir -p "$2"
    (cd "$2" && jar xf "$OLDPWD/$1")
    for j in "$2"/classes.jar "$2"/libs/*.jar; do
        [ -f "$j" ] && (cd "$3" && jar xf "$OLDPWD/$j" && rm -rf META-INF)
    done
    return 0
}

res_args=()
packages=ralrotra.it.common
for aar in "$T"/aars/main/*.aar; do
    name=$(basename "$aar" .aar)
    extract "$aar" "$T/aar/$name" "$T/classes"
    if [ -d "$T/aar/$name/res" ] && [ -n "$(ls -A "$T/aar/$name/res")" ]; then
        res_args+=(-S "$T/aar/$name/res")
        pkg=$(grep -o 'package="[^"]*"' "$T/aar/$name/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
        packages="$packages:$pkg"
    fi
done
for aar in "$T"/aars/test/*.aar; do
    name=$(basename "$aar")
    [ -f "$T/aars/main/$name" ] || extract "$aar" "$T/aar/test-$(basename "$aar" .aar)" "$T/test-classes"
done

aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml \
    -I "$FRAMEWORK" \
    -S src/main/res "${res_args[@]}" \
    --extra-packages "$packages" \
    -J "$T/generated-sources/r" \
    -F "$T/resources.ap_"
# the project writes its own Manifest class (com.jalvezo.appdemo.Manifest); none other is used
find "$T/generated-sources/r" -name Manifest.java -delete

cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.jalvezo.appdemo
EOF
