#!/bin/sh
# Puts the classes of each AAR given (a class path) into target/classes and makes R and the
# resource APK with Debian's aapt (see the README).
set -e
out=target
rm -rf $out/aar $out/r
mkdir -p $out/aar $out/r $out/classes
n=0
res=""
packages=""
for aar in $(echo "$1" | tr ':' ' '); do
    n=$((n + 1))
    dir=$out/aar/$n-$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -x 'META-INF/*' -d $out/classes; fi
    done
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    packages="$packages $package"
    # support-compat's resources clash with androidx.core's, which hold the same ones.
    if [ -d "$dir/res" ] && [ "$package" != android.support.compat ]; then res="$res -S $dir/res"; fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res $res \
    --extra-packages "$(echo $packages | tr ' ' '\n' | sort -u | paste -sd: -)" \
    -J $out/r -F $out/resources.ap_
javac -nowarn -d $out/classes $(find $out/r -name R.java)
