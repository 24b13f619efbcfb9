#!/bin/bash
# Called by Maven (exec-maven-plugin, phase generate-sources) as:
#   android-build.sh <java.home> <project.build.directory>
# 1. puts each unpacked AAR's classes.jar (and libs/*.jar) on the class path:
#    compile-scope AARs -> target/classes, test-scope AARs -> target/test-classes
# 2. runs aapt: R.java for the app and every AAR package, and the resources apk
# 3. builds the JNI library target/native/libscan.so with gcc
set -euo pipefail
JDK=${1:-${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}}
T=${2:-target}
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

mkdir -p "$T/classes" "$T/test-classes" "$T/generated-sources/r" "$T/native"

# unpack each AAR file into <dir>/<name>/ and its classes.jar (and libs/*.jar) into a classes dir
unaar() { # $1 = dir of AAR files, $2 = destination classes dir
  local a d j
  for a in "$1"/*.aar; do
    [ -f "$a" ] || continue
    d=${a%.aar}
    rm -rf "$d" && mkdir -p "$d" && unzip -qo "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -qqo "$j" -x 'META-INF/*' -d "$2"
    done
  done
  return 0
}
unaar "$T/aar" "$T/classes"
unaar "$T/aar-test" "$T/test-classes"

# aapt: app res first (wins), then every library res dir that has files
res_args=(-S src/main/res)
pkgs=()
for d in "$T"/aar/*/; do
  d=${d%/}
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
  [ -n "$pkg" ] && pkgs+=("$pkg")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml "${res_args[@]}" \
  -I "$FRAMEWORK" \
  -J "$T/generated-sources/r" \
  --extra-packages "$extra" \
  -F "$T/resources.ap_"

gcc -shared -fPIC -O2 -Wall \
  -I"$JDK/include" -I"$JDK/include/linux" \
  -o "$T/native/libscan.so" src/main/c/scan.c
