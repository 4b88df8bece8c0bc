#!/usr/bin/env bash
# Android build steps Maven has no plugin for. Called by exec-maven-plugin in generate-sources:
#   bash src/build/android-prep.sh <basedir> <build dir> <framework-res.apk> <classes dir>
#   env EXTRA_R_PACKAGES=a.b:c.d   more packages that need an R class (optional)
# Input: <build dir>/aars.txt, the resolved AAR files (dependency:build-classpath -DincludeTypes=aar).
# 0. <build dir>/app-sources: links to every source file of src/main/java and stubs/ that is not named in
#    src/build/excluded-sources.txt (the files that do not compile yet)
# 1. unzip every AAR to <build dir>/aars/<artifact>-<version>/ (stale ones are removed)
# 2. extract each AAR's classes.jar and libs/*.jar into <classes dir> (=> compile + test class path)
# 3. aapt (Debian's aapt 10.0.0, linked against framework-res.apk of API 29), ONE invocation:
#    - <build dir>/generated-sources/r      R.java for the manifest package, for every AAR package whose
#                                           R class is referenced by AAR bytecode, and EXTRA_R_PACKAGES;
#                                           all with the same final (compile-time constant) ids
#    - <build dir>/aapt/resources.ap_       binary resources for Robolectric (android_resource_apk), with
#                                           src/main/assets (when present) as the app's assets
#    - <build dir>/aapt/AndroidManifest.xml manifest for Robolectric (android_merged_manifest)
set -euo pipefail
export LC_ALL=C
shopt -s nullglob
BASE="$1"; TARGET="$2"; FRAMEWORK_RES="$3"; CLASSES="$4"
AARS="$TARGET/aars"; GEN="$TARGET/generated-sources/r"; OUT="$TARGET/aapt"
MANIFEST="$BASE/src/main/AndroidManifest.xml"

for tool in aapt unzip; do
  command -v "$tool" >/dev/null || { echo "$tool not found: apt-get install aapt android-framework-res unzip" >&2; exit 1; }
done
[ -f "$FRAMEWORK_RES" ] || { echo "missing $FRAMEWORK_RES: apt-get install android-framework-res" >&2; exit 1; }

# 0
SOURCES="$TARGET/app-sources"; rm -rf "$SOURCES"; mkdir -p "$SOURCES"
excluded=$(sed -e 's/#.*//' -e 's/[[:space:]]*$//' "$BASE/src/build/excluded-sources.txt" | grep -v '^$' | sort -u || true)
( cd "$BASE" && find src/main/java stubs -type f \( -name '*.kt' -o -name '*.java' \) 2>/dev/null | sort ) \
  | comm -23 - <(printf '%s\n' "$excluded") | while read -r f; do
      rel="${f#src/main/java/}"; rel="${rel#stubs/}"
      mkdir -p "$SOURCES/$(dirname "$rel")"; ln -s "$BASE/$f" "$SOURCES/$rel"
    done

# unzip exit 1 = warnings only (e.g. an empty classes.jar)
unz() { local rc=0; unzip -q -o "$@" || rc=$?; [ "$rc" -le 1 ] || { echo "unzip $* failed: $rc" >&2; exit "$rc"; }; }

# 1 + 2
mkdir -p "$AARS" "$CLASSES"
IFS=: read -r -a aar_files < "$TARGET/aars.txt" || true
declare -A current=()
for aar in "${aar_files[@]}"; do
  name=$(basename "$aar" .aar)
  current[$name]=1
  dir="$AARS/$name"
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unz "$aar" -d "$dir"
    # aapt v1 rejects a format on a framework attr inside <declare-styleable>
    # ('Attribute "android:alpha" has already been defined', constraintlayout 2.0.x); aapt2 ignores it.
    if [ -d "$dir/res" ]; then
      find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's/<attr format="[^"]*" name="(android:[^"]*)"/<attr name="\1"/g' \
        -e 's/<attr name="(android:[^"]*)" format="[^"]*"/<attr name="\1"/g' {} +
    fi
  fi
  # keep META-INF: its *.kotlin_module files let kotlinc see the libraries' top-level functions
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unz "$jar" -d "$CLASSES"; fi
  done
done
for dir in "$AARS"/*/; do
  dir="${dir%/}"; [ -n "${current[$(basename "$dir")]:-}" ] || rm -rf "$dir"    # version changed
done

# 3
rm -rf "$GEN" "$OUT"; mkdir -p "$GEN" "$OUT"
# app first, then the AARs in Maven's dependency order (direct before transitive): the leftmost -S wins
res_args=(-S "$BASE/src/main/res")
asset_args=(); if [ -d "$BASE/src/main/assets" ]; then asset_args=(-A "$BASE/src/main/assets"); fi
pkgs=()
for aar in "${aar_files[@]}"; do
  dir="$AARS/$(basename "$aar" .aar)"
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
  if [ -f "$dir/AndroidManifest.xml" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    if [ -n "$p" ]; then pkgs+=("$p"); fi
  fi
done
# Only R classes referenced by AAR bytecode (androidx/appcompat/R$styleable...): aapt writes the whole
# symbol table into every --extra-packages R.java (~34k lines each here), so all 30+ would slow javac.
referenced=$( { for dir in "$AARS"/*/; do for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
                  if [ -f "$jar" ]; then unzip -p "$jar" '*.class' 2>/dev/null || true; fi; done; done; } \
  | { grep -a -o -E '[A-Za-z0-9_/]+/R\$[a-z]+' || true; } | sed -E 's#/R\$[a-z]+$##; s#/#.#g' | sort -u)
extra=$( { printf '%s\n' "${pkgs[@]}" | sort -u | grep -Fx -f <(printf '%s\n' "$referenced") || true
           if [ -n "${EXTRA_R_PACKAGES:-}" ]; then printf '%s\n' "${EXTRA_R_PACKAGES//:/$'\n'}"; fi; } \
         | sort -u | paste -sd: -)

aapt package -f -m --auto-add-overlay \
  -M "$MANIFEST" -I "$FRAMEWORK_RES" "${res_args[@]}" ${asset_args[@]+"${asset_args[@]}"} \
  -J "$GEN" ${extra:+--extra-packages "$extra"} \
  -F "$OUT/resources.ap_"
cp "$MANIFEST" "$OUT/AndroidManifest.xml"
echo "android-prep: ${#aar_files[@]} AARs, $(( ${#res_args[@]} / 2 )) res dirs, R.java for the app + ${extra//:/ }"
