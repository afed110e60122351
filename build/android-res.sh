#!/usr/bin/env bash
# Android half of the Maven build, run by exec-maven-plugin in generate-sources.
#
#   android-res.sh MAIN_AAR_LIST TEST_AAR_LIST
#
# The two lists are written by maven-dependency-plugin:build-classpath (includeTypes=aar):
# the .aar files of the compile/runtime scope and of the test scope only, in Maven's order.
# This script
#   1. unpacks each .aar under target/aar/<name>/,
#   2. puts its classes.jar (and libs/*.jar) into target/classes (test AARs: target/test-classes),
#      which is how they reach javac and surefire: Maven puts no AAR on a class path,
#   3. rewrites the few aapt2-only forms in library res that aapt 1 rejects (see aapt1_compat),
#   4. runs aapt 1 once over the app's res and every library's res (overlays), writing
#      target/generated-sources/r (R.java for the app and, with --extra-packages, for every library)
#      and target/resources.ap_ (resources.arsc + compiled XML + manifest) for Robolectric.
set -euo pipefail

MAIN_LIST=$1
TEST_LIST=$2
T=target
AAPT=${AAPT:-aapt}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=src/main/AndroidManifest.xml
APP_RES=src/main/res

if ! command -v "$AAPT" >/dev/null || [ ! -f "$FRAMEWORK_RES" ]; then
  echo "aapt or $FRAMEWORK_RES missing: apt-get install -y aapt android-framework-res" >&2
  exit 1
fi

extract() { # zip-file dest-dir   (unzip if there is one, else the JDK's jar)
  if command -v unzip >/dev/null; then
    unzip -q -o "$1" -d "$2"
  else
    local src
    src=$(realpath "$1")
    mkdir -p "$2"
    (cd "$2" && jar xf "$src")
  fi
}

# Library resources are compiled for aapt2, which is laxer than aapt 1. Rewrite, in the unpacked copy only:
#  - values: <id name="x"/>                         -> <item type="id" name="x"/>
#  - values: <attr format="float" name="android:x"/> -> <attr name="android:x"/>  (aapt 1: "has already been defined")
#  - layouts etc.: "@id/x" used before its "@+id/x" -> "@+id/x"                     (aapt 1: "No resource found")
aapt1_compat() {
  find "$1" -path '*/values*/*.xml' -exec sed -i -E \
    -e 's#<id ([^>]*[^/])/?>(</id>)?#<item type="id" \1/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
    -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
  find "$1" -name '*.xml' ! -path '*/values*' -exec sed -i -E 's#"@id/#"@+id/#g' {} +
}

RES_ARGS=()
PACKAGES=()
unpack_list() { # list-file classes-dir
  local list=$1 classes=$2 aar name out
  mkdir -p "$classes"
  [ -s "$list" ] || return 0
  IFS=':' read -r -a aars <<< "$(tr -d '\n' < "$list")"
  for aar in "${aars[@]}"; do
    [ -n "$aar" ] || continue
    # <last group segment>.<artifactId>-<version>, e.g. core.core-1.5.0 (androidx.core) vs test.core-1.5.0 (androidx.test)
    name=$(basename "$(dirname "$(dirname "$(dirname "$aar")")")").$(basename "$aar" .aar)
    out=$T/aar/$name
    if [ ! -f "$out/.unpacked" ] || [ "$aar" -nt "$out/.unpacked" ]; then
      rm -rf "$out"
      mkdir -p "$out"
      extract "$aar" "$out"
      [ -d "$out/res" ] && aapt1_compat "$out/res"
      [ -f "$out/classes.jar" ] && extract "$out/classes.jar" "$classes"
      for j in "$out"/libs/*.jar; do [ -f "$j" ] && extract "$j" "$classes"; done
      touch "$out/.unpacked"
    fi
    if [ -d "$out/res" ] && [ -n "$(ls -A "$out/res")" ]; then
      RES_ARGS+=(-S "$out/res")
      PACKAGES+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -1)")
    fi
  done
}

# Library classes are unzipped into target/classes: when the set of AARs changes, start those over.
LISTS_CHANGED=false
if ! cmp -s "$MAIN_LIST" "$T/aar/main.list" || ! cmp -s "$TEST_LIST" "$T/aar/test.list"; then
  LISTS_CHANGED=true
  rm -rf "$T/aar" "$T/classes" "$T/test-classes"
  mkdir -p "$T/aar"
fi
unpack_list "$MAIN_LIST" "$T/classes"
unpack_list "$TEST_LIST" "$T/test-classes"

cp "$MAIN_LIST" "$T/aar/main.list"
cp "$TEST_LIST" "$T/aar/test.list"

GEN=$T/generated-sources/r
# Nothing to do when the AARs, the app's res, the manifest and this script are as at the last run
# (keeps R.java untouched, so the compiler plugin can skip recompiling).
if [ "$LISTS_CHANGED" = false ] && [ -f "$T/resources.ap_" ] && [ -d "$GEN" ] &&
   [ -z "$(find "$APP_RES" "$MANIFEST" "$0" -newer "$T/resources.ap_" -print -quit)" ]; then
  exit 0
fi
rm -rf "$GEN"
mkdir -p "$GEN"
EXTRA=$(IFS=:; echo "${PACKAGES[*]}")

# First -S wins (the app's own res), the others are overlays; --auto-add-overlay lets them add resources.
AAPT_CMD=("$AAPT" package -f -m --auto-add-overlay
  -M "$MANIFEST"
  -I "$FRAMEWORK_RES"
  -S "$APP_RES" "${RES_ARGS[@]}"
  -J "$GEN"
  --extra-packages "$EXTRA"
  --output-text-symbols "$T"
  -F "$T/resources.ap_")
printf '%q ' "${AAPT_CMD[@]}" > "$T/aapt-command.txt"
if ! "${AAPT_CMD[@]}"; then
  echo "aapt failed; command: $(cat "$T/aapt-command.txt")" >&2
  exit 1
fi
