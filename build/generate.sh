#!/usr/bin/env bash
# Unpacks the support AARs onto the class path, makes R with aapt from src/main/res and the AARs' res,
# and the message classes with protoc from src/main/proto. Run by Maven (antrun) in generate-sources.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/classes $T/generated-sources/r $T/generated-sources/proto
res=() pkgs=(com.privilin.hmcp com.veltevio.common.cloudmachine.lib com.veltevio.float_view_lib
  com.veltevio.pretender_lib com.veltevio.privilin com.veltevio.share com.example.jammy.longjingyun_lib)
for f in $T/aar/*.aar; do
  d=${f%.aar}; rm -rf "$d"; mkdir -p "$d"; (cd "$d" && unzip -qo "../$(basename "$f")")
  [ -f "$d/classes.jar" ] && (cd $T/classes && unzip -qo "../../$d/classes.jar" -x 'META-INF/*')
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res \
  "${res[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r --extra-packages "$extra" -F $T/resources.ap_
if [ -d src/main/proto ] && ls src/main/proto/*.proto >/dev/null 2>&1; then
  protoc -Isrc/main/proto --java_out=$T/generated-sources/proto src/main/proto/*.proto
fi
