#!/usr/bin/env bash
# Build step run by maven-antrun-plugin (generate-sources): unpacks the AARs that
# maven-dependency-plugin copied, puts their classes on the class path, and links the app's
# resources with theirs through aapt into R.java and the resource apk that Robolectric loads.
set -euo pipefail
target=$1
frameworkRes=$2

# $1: a folder of copied AARs; $2: the folder their classes go to
unpack() {
    find "$1" -name '*.aar' | while read -r aar; do
        dir=$target/aar/${aar#$target/aars/}
        dir=${dir%.aar}
        rm -rf "$dir"
        mkdir -p "$dir" "$2"
        unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            # exit code 11: the jar holds nothing but META-INF
            if [ -f "$jar" ]; then unzip -qqo "$jar" -d "$2" -x 'META-INF/*' || [ $? -eq 11 ]; fi
        done
    done
}
unpack "$target/aars/main" "$target/classes"
unpack "$target/aars/test" "$target/test-classes"

res=(-S src/main/res)
packages=()
for dir in $(find "$target/aar/main" -name AndroidManifest.xml -printf '%h\n' | sort); do
    if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)

mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml "${res[@]}" -I "$frameworkRes" \
    --extra-packages "$extra" -J "$target/generated-sources/r" -F "$target/resources.ap_"
