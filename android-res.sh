#!/bin/bash
# android-res.sh MAIN_AARS TEST_AARS   (AAR lists are colon-separated paths from maven-dependency-plugin)
# Run by exec-maven-plugin in generate-sources, in the project's base directory.
#  - unpacks each AAR's classes.jar (and libs/*.jar) into target/classes (main AARs) or target/test-classes
#    (test-only AARs such as androidx.test:monitor), so both class paths see them;
#  - compiles src/main/res plus the main AARs' res/ with Debian's aapt into R.java for the app and
#    every AAR package (target/generated-sources/r) and into target/resources.ap_ for Robolectric,
#    and tells Robolectric where they are (test_config.properties).
set -euo pipefail
T=target n=0 res=() pkgs=()
mkdir -p $T/aar $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
unpack() { # $1 = .aar file, $2 = class dir, $3 = 1 to use its resources
  local d=$T/aar/$((n++))-$(basename "$1" .aar)
  rm -rf "$d"; unzip -qo "$1" -d "$d"
  unzip -qo "$d/classes.jar" -d "$2"
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$2"; done
  [ "$3" = 1 ] || return 0
  [ -n "$(ls -A "$d/res" 2>/dev/null)" ] && res+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
}
IFS=: read -ra aars <<< "${1:-}"; for f in "${aars[@]}"; do unpack "$f" $T/classes 1; done
IFS=: read -ra aars <<< "${2:-}"; for f in "${aars[@]}"; do unpack "$f" $T/test-classes 0; done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r ${extra:+--extra-packages "$extra"} -F $T/resources.ap_
printf 'android_merged_manifest=src/main/AndroidManifest.xml\nandroid_resource_apk=%s/resources.ap_\n' "$T" \
  > $T/test-classes/com/android/tools/test_config.properties
