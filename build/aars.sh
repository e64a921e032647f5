#!/usr/bin/env bash
# Unpacks the AAR dependencies (classes onto the class path, resources for aapt) and makes R with aapt.
set -euo pipefail
T=target
rm -rf $T/aars/x && mkdir -p $T/aars/x $T/classes $T/test-classes $T/generated-sources/r
res=() pkgs=()
for kind in main test; do
  out=$T/classes; [ $kind = test ] && out=$T/test-classes
  for aar in $T/aars/$kind/*.aar; do
    [ -e "$aar" ] || continue
    [ $kind = test ] && [ -e $T/aars/main/$(basename "$aar") ] && continue
    d=$T/aars/x/$(basename "$aar" .aar); mkdir -p "$d"
    (cd "$d" && jar xf "$OLDPWD/$aar")
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -e "$j" ] && (cd $out && jar xf "$OLDPWD/$j")
    done
    rm -rf $out/META-INF
    if [ $kind = main ] && [ -d "$d/res" ]; then
      find "$d/res" -path '*/values*/*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
      res+=(-S "$d/res")
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
  done
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r --extra-packages "$extra" -F $T/app.ap_
