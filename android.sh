#!/usr/bin/env bash
# Unpacks the support library's AARs (classes into target/classes, resources beside them) and runs
# aapt over src/main/res and the AARs' res folders: target/resources.ap_ and the R classes.
set -euo pipefail
cd "$(dirname "$0")"
aar=target/aar
gen=target/generated-sources/r
mkdir -p target/classes "$gen"
res=(-S src/main/res)
pkgs=()
for f in "$aar"/*.aar; do
    d="${f%.aar}"
    rm -rf "$d" && mkdir -p "$d" && unzip -q -o "$f" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d target/classes -x 'META-INF/*'
    done
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        res+=(-S "$d/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
    fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
    --extra-packages "$extra" -I /usr/share/android-framework-res/framework-res.apk \
    -F target/resources.ap_ -J "$gen"
