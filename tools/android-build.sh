#!/usr/bin/env bash
# Android steps that Maven has no plugin for. Run by exec-maven-plugin in generate-sources:
#   bash tools/android-build.sh <basedir> <build dir> <app package>
#
# 1. Unpacks each AAR that maven-dependency-plugin:copy-dependencies put in target/aar-files/{main,test}:
#    classes.jar (+ libs/*.jar) merged into target/classes (test-only AARs into target/test-classes),
#    res/, R.txt and AndroidManifest.xml kept under target/android/aar/<name>/.
#    META-INF/*.kotlin_module files are renamed per AAR so that two AARs cannot clobber each other's.
# 2. Links the app's res/ plus every AAR's res/ with Debian's aapt2 into target/android/resources.ap_,
#    keeping the ids fixed by the R.java files under src/main/java (--stable-ids), and writes an R.java for
#    every AAR package that has resources (--extra-packages) into target/generated-sources/aapt.
#    framework-res.apk (Debian, API 29) lacks android:attr/lStar (API 31) that androidx.core's
#    ColorStateListItem names, so a stub "android" package (aapt -x) supplies it with its real id, and
#    foregroundServiceType with the camera and microphone flags of API 30.
# 3. Writes com/android/tools/test_config.properties for Robolectric (binary resources mode).
set -euo pipefail

BASEDIR=${1:?basedir}
BUILD=${2:?build dir}
APP_PKG=${3:?app package}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}
AAPT2=${AAPT2:-aapt2}
MIN_SDK=${MIN_SDK:-26}
TARGET_SDK=${TARGET_SDK:-35}

W=$BUILD/android
GEN=$BUILD/generated-sources/aapt
TEST_RES=$BUILD/generated-test-resources/aapt
CLASSES=$BUILD/classes
TEST_CLASSES=$BUILD/test-classes
MANIFEST=$BASEDIR/src/main/AndroidManifest.xml
APP_RES=$BASEDIR/src/main/res

for tool in "$AAPT" "$AAPT2"; do
  command -v "$tool" >/dev/null || { echo "android-build: $tool not found (apt-get install aapt android-framework-res)" >&2; exit 1; }
done
[ -f "$FRAMEWORK_RES" ] || { echo "android-build: $FRAMEWORK_RES missing (apt-get install android-framework-res)" >&2; exit 1; }
[ -f "$MANIFEST" ] || { echo "android-build: $MANIFEST missing" >&2; exit 1; }

mkdir -p "$W/aar" "$W/flat" "$CLASSES" "$TEST_CLASSES" "$CLASSES/META-INF/aar-stamps" "$TEST_CLASSES/META-INF/aar-stamps"

unzip_to() { # archive dest [entries...]
  local archive=$1 dest=$2; shift 2
  if command -v unzip >/dev/null; then
    unzip -q -o "$archive" "$@" -d "$dest" 2>/dev/null || [ $? -eq 11 ]   # 11: no entry matched
  else
    (cd "$dest" && jar xf "$archive" "$@")
  fi
}

# ---- 1. unpack AARs --------------------------------------------------------------------------------
unpack_aar() { # aar-file classes-dir
  local aar=$1 out=$2 name d stamp tmp jar m
  name=$(basename "$aar" .aar)
  d=$W/aar/$name
  stamp=$out/META-INF/aar-stamps/$name
  if [ -f "$stamp" ] && [ ! "$aar" -nt "$stamp" ] && [ -d "$d" ]; then return; fi
  rm -rf "$d"; mkdir -p "$d"
  unzip_to "$aar" "$d" classes.jar 'libs/*' 'res/*' R.txt AndroidManifest.xml
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] || continue
    tmp=$d/.x; rm -rf "$tmp"; mkdir -p "$tmp"
    unzip_to "$jar" "$tmp"
    rm -f "$tmp/META-INF/MANIFEST.MF"
    for m in "$tmp"/META-INF/*.kotlin_module; do
      [ -f "$m" ] && mv "$m" "$tmp/META-INF/${name}__$(basename "$m")"
    done
    cp -R "$tmp/." "$out/"
    rm -rf "$tmp"
  done
  touch "$stamp"
}

shopt -s nullglob
MAIN_AARS=("$BUILD"/aar-files/main/*.aar)
for aar in "${MAIN_AARS[@]}"; do unpack_aar "$aar" "$CLASSES"; done
for aar in "$BUILD"/aar-files/test/*.aar; do
  [ -f "$BUILD/aar-files/main/$(basename "$aar")" ] && continue   # also a main dependency
  unpack_aar "$aar" "$TEST_CLASSES"
done

# prints "pkg:type/name = 0xid" for every int field of the R.java files given (or stdin), styleables left out
r_ids() { awk -v pkg="$APP_PKG" '
  /static final class [A-Za-z_]+/ { for (i = 1; i <= NF; i++) if ($i == "class") { type = $(i + 1); sub(/\{.*/, "", type) } }
  type != "styleable" && match($0, /int [A-Za-z0-9_]+ *= *(0x[0-9a-fA-F]+|[0-9]+) *;/) {
    s = substr($0, RSTART + 4, RLENGTH - 4); gsub(/[ ;]/, "", s); split(s, kv, "=")
    id = kv[2]; if (id !~ /^0x/) id = sprintf("0x%08x", id + 0)
    print pkg ":" type "/" kv[1] " = " tolower(id)
  }' "$@"; }

# ---- 2. resources ----------------------------------------------------------------------------------
# 2a. stable ids: every `int name = id` of every R.java under src/main/java, under the app package
#     (all resources of an app share the app's package in the resource table).
STABLE=$W/stable-ids.txt
#     R.java writes a style's dots as underscores; aapt2 wants the resource's own name back.
find "$BASEDIR/src/main/java" -name R.java -print0 | xargs -0 -r cat | r_ids \
  | awk '$1 ~ /:style\// { n = $1; sub(/.*:style\//, "", n); gsub(/_/, ".", n); $1 = substr($1, 1, index($1, ":style/") + 6) n } 1' \
  | sort -u > "$STABLE"

# 2b. stub framework package with the android:attr ids that framework-res.apk (API 29) lacks
STUB=$W/android-stub
if [ ! -f "$STUB/stub.apk" ]; then
  rm -rf "$STUB"; mkdir -p "$STUB/res/values"
  echo '<manifest package="android"/>' > "$STUB/AndroidManifest.xml"
  cat > "$STUB/res/values/attrs.xml" <<'EOF'
<resources>
  <attr name="lStar" format="float"/>
  <public type="attr" name="lStar" id="0x01010647"/>
  <attr name="foregroundServiceType">
    <flag name="dataSync" value="0x1"/>
    <flag name="mediaPlayback" value="0x2"/>
    <flag name="phoneCall" value="0x4"/>
    <flag name="location" value="0x8"/>
    <flag name="connectedDevice" value="0x10"/>
    <flag name="mediaProjection" value="0x20"/>
    <flag name="camera" value="0x40"/>
    <flag name="microphone" value="0x80"/>
  </attr>
  <public type="attr" name="foregroundServiceType" id="0x01010599"/>
  <public type="id" name="dataSync" id="0x01020239"/>
  <public type="id" name="mediaPlayback" id="0x01020326"/>
  <public type="id" name="phoneCall" id="0x010203b1"/>
  <public type="id" name="location" id="0x01020316"/>
  <public type="id" name="connectedDevice" id="0x0102021d"/>
  <public type="id" name="mediaProjection" id="0x01020327"/>
  <public type="id" name="camera" id="0x010201f7"/>
  <public type="id" name="microphone" id="0x01020600"/>
</resources>
EOF
  "$AAPT" package -f -x -M "$STUB/AndroidManifest.xml" -S "$STUB/res" -F "$STUB/stub.apk"
fi

# 2c. compile res dirs (AARs in the order Maven listed them, the app last so that it wins)
OVERLAYS=()
EXTRA_PKGS=()
for aar in "${MAIN_AARS[@]}"; do
  name=$(basename "$aar" .aar); d=$W/aar/$name
  if [ -s "$d/R.txt" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && [ "$pkg" != "$APP_PKG" ] && EXTRA_PKGS+=("$pkg")
  fi
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] || continue
  flat=$W/flat/$name.zip
  if [ ! -f "$flat" ] || [ "$aar" -nt "$flat" ]; then
    "$AAPT2" compile --dir "$d/res" -o "$flat"
  fi
  OVERLAYS+=(-R "$flat")
done
if [ -d "$APP_RES" ]; then
  "$AAPT2" compile --dir "$APP_RES" -o "$W/flat/app.zip"
  OVERLAYS+=(-R "$W/flat/app.zip")
fi

# 2d. link
rm -rf "$GEN" "$W/r-java"; mkdir -p "$GEN" "$W/r-java"
EXTRA=$(printf '%s\n' "${EXTRA_PKGS[@]}" | sort -u | paste -sd: -)
"$AAPT2" link -I "$STUB/stub.apk" -I "$FRAMEWORK_RES" \
  --manifest "$MANIFEST" --min-sdk-version "$MIN_SDK" --target-sdk-version "$TARGET_SDK" \
  --auto-add-overlay "${OVERLAYS[@]}" \
  --stable-ids "$STABLE" --emit-ids "$W/ids.txt" \
  --java "$W/r-java" ${EXTRA:+--extra-packages "$EXTRA"} \
  -o "$W/resources.ap_"

# 2e. the app's own R.java stays the one in src/main/java: check the linked ids agree with it
r_ids "$W/r-java/${APP_PKG//.//}/R.java" \
  | awk '$1 ~ /:style\// { n = $1; sub(/.*:style\//, "", n); gsub(/_/, ".", n); $1 = substr($1, 1, index($1, ":style/") + 6) n } 1' \
  | sort -u > "$W/linked-app-ids.txt"
MISMATCH=$(join <(sed 's/ = / /' "$STABLE" | sort) <(sed 's/ = / /' "$W/linked-app-ids.txt" | sort) | awk '$2 != $3')
if [ -n "$MISMATCH" ]; then
  echo "android-build: resource ids differ from src/main/java R.java (name, R.java id, linked id):" >&2
  echo "$MISMATCH" >&2; exit 1
fi
comm -23 <(cut -d' ' -f1 "$STABLE" | sort) <(cut -d' ' -f1 "$W/linked-app-ids.txt" | sort) > "$W/ids-without-resource.txt"
[ -s "$W/ids-without-resource.txt" ] && echo "android-build: note: $(wc -l < "$W/ids-without-resource.txt") ids of src R.java have no resource in src/main/res (see $W/ids-without-resource.txt)"
for pkg in "${EXTRA_PKGS[@]}"; do
  dir=${pkg//.//}
  mkdir -p "$GEN/$dir"; cp "$W/r-java/$dir/R.java" "$GEN/$dir/R.java"
done

# ---- 3. Robolectric test config --------------------------------------------------------------------
mkdir -p "$TEST_RES/com/android/tools"
cat > "$TEST_RES/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$MANIFEST
android_merged_resources=$APP_RES
android_merged_assets=$BASEDIR/src/main/assets
android_resource_apk=$W/resources.ap_
android_custom_package=$APP_PKG
EOF
echo "android-build: ${#MAIN_AARS[@]} AARs, R classes for ${#EXTRA_PKGS[@]} packages, $(wc -l < "$W/ids.txt") resource ids -> $W/resources.ap_"
