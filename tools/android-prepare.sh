#!/usr/bin/env bash
# Puts the AARs' classes into target/classes and makes R (and target/resources.ap_) with Debian's aapt.
set -euo pipefail
cd "$(dirname "$0")/.."
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || ! command -v unzip >/dev/null || [ ! -f "$FRAMEWORK" ]; then
  echo "android-prepare: needs Debian's aapt, android-framework-res and unzip:" \
       "apt-get update && apt-get install -y aapt android-framework-res unzip" >&2
  exit 1
fi
mkdir -p target/classes target/generated-sources/r
res_args=(-S src/main/res)
pkgs=(me.imid.common moe.melrivio.parallaxheaderviewpager)
for aar in target/aar/*.aar; do
  d=${aar%.aar}
  rm -rf "$d" && mkdir -p "$d"
  unzip -qqo "$aar" -d "$d" classes.jar AndroidManifest.xml 'res/*' 2>/dev/null || [ $? = 11 ]  # 11: no res/ in it
  [ -f "$d/classes.jar" ] && unzip -qqo "$d/classes.jar" -d target/classes
  [ -d "$d/res" ] && res_args+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
  [ -n "$p" ] && pkgs+=("$p")
done
rm -rf target/classes/META-INF
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml "${res_args[@]}" "${assets[@]}" \
  -I "$FRAMEWORK" \
  --extra-packages "$extra" \
  -J target/generated-sources/r \
  -F target/resources.ap_
