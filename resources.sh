#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar (classes into target/classes, or target/test-classes
# for the tests' own) and makes R and the resource package target/matejko.ap_ with Debian's aapt.
set -euo pipefail
cd "$(dirname "$0")"
res=()
for scope in main test; do
    classes=target/classes
    [ $scope = test ] && classes=target/test-classes
    mkdir -p $classes
    for aar in target/aar/$scope/*.aar; do
        dir=${aar%.aar}
        rm -rf "$dir"
        unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -d $classes
        done
        [ $scope = main ] && [ -d "$dir/res" ] && res+=(-S "$dir/res")
    done
done
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r -F target/matejko.ap_ \
    --extra-packages android.support.v7.appcompat:android.support.v7.recyclerview:android.support.constraint:android.support.compat:android.support.coordinatorlayout:android.support.mediacompat:com.google.android.gms
