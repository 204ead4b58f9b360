#!/bin/bash
# Called by Maven (generate-sources): unpacks the AARs that maven-dependency-plugin copied to
# target/aar onto the class path, then makes com.vellebex.watchfamily.R and target/resources.ap_
# with Debian's aapt from src/main/res and the AARs' resources.
set -e
T=target
mkdir -p $T/classes $T/test-classes $T/generated-sources/r
res=()
pkgs=com.just.agentweb:me.jessyan.autosize
for kind in main test; do
  out=$T/classes; [ $kind = test ] && out=$T/test-classes
  for aar in $T/aar/$kind/*.aar; do
    [ -e "$aar" ] || continue
    d=$T/aar/x/$(basename "$aar" .aar)
    if [ ! -d "$d" ]; then
      mkdir -p "$d" && unzip -qo "$aar" -d "$d"
    fi
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $out -x 'META-INF/*'
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $out -x 'META-INF/*'; done
    if [ $kind = main ] && [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
      res+=(-S "$d/res")
      pkgs=$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    fi
  done
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_ \
  --extra-packages "$pkgs"
