#!/usr/bin/env bash
# Unpacks the support-library AARs (classes into target/classes, res for aapt) and makes R and
# the resource apk with Debian's aapt. Test-only AARs (androidx.test) go to target/test-classes.
set -euo pipefail
FRAMEWORK=$1
T=target
mkdir -p $T/classes $T/test-classes $T/generated-sources/r $T/aar-x
res=() pkgs=()
for a in $T/aar/*.aar; do
  d=$T/aar-x/$(basename "$a" .aar)
  [ -d "$d" ] || { mkdir -p "$d"; unzip -qo "$a" -d "$d"; }
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
for a in $T/test-aar/*.aar; do
  [ -e "$a" ] || continue
  unzip -p "$a" classes.jar > $T/tmp.jar && unzip -qo $T/tmp.jar -d $T/test-classes
done
rm -f $T/tmp.jar
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I "$FRAMEWORK" -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "$extra"
