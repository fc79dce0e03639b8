#!/bin/sh
# Called by exec-maven-plugin in generate-sources (see pom.xml):
#   sh src/build/prepare-android.sh <project.build.directory> <framework-res.apk>
# 1. unpacks the AARs that maven-dependency-plugin copied to target/aar and
#    target/aar-test, and puts their classes.jar (+ libs/*.jar) contents into
#    target/classes resp. target/test-classes, so javac and surefire see them;
# 2. runs aapt (v1) over the app's res + every AAR's res, writing R.java for
#    the app package AND for every library package (--extra-packages) to
#    target/generated-sources/r, and the compiled resources to
#    target/resources.ap_, the APK Robolectric loads (test_config.properties).
set -eu
T=$1
FW=$2
if command -v unzip >/dev/null; then  # 3x faster than the JDK's jar tool
    x() { unzip -qo "$1" -d "$2"; }
else
    x() { (cd "$2" && "${JAVA_HOME:+$JAVA_HOME/bin/}jar" xf "$1"); }
fi
if ! command -v aapt >/dev/null || [ ! -f "$FW" ]; then
    echo "aapt or $FW missing: apt-get install -y aapt android-framework-res" >&2
    exit 1
fi

unpack() { # unpack <dir with *.aar> <dir to put their classes in>
    rm -rf "$1"/*/           # left from the last build, maybe other versions
    mkdir -p "$2"
    for aar in "$1"/*.aar; do
        [ -e "$aar" ] || continue
        d=${aar%.aar}
        mkdir -p "$d"
        x "$aar" "$d"
        rm "$aar"            # copy-dependencies brings the current set next time
        for j in "$d"/classes.jar "$d"/libs/*.jar; do
            if [ -e "$j" ]; then x "$j" "$2"; fi
        done
    done
    rm -f "$2/META-INF/MANIFEST.MF"
}
unpack "$T/aar" "$T/classes"
unpack "$T/aar-test" "$T/test-classes"

# App res first: the leftmost -S wins when a resource is defined twice.
set --
pkgs=
for d in "$T"/aar/*/; do
    if [ -d "${d}res" ]; then set -- "$@" -S "${d}res"; fi
    pkgs=$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "${d}AndroidManifest.xml")
done
rm -rf "$T/generated-sources/r" && mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets "$@" \
    -I "$FW" --extra-packages "$pkgs" \
    -J "$T/generated-sources/r" -F "$T/resources.ap_"
