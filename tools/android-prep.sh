#!/usr/bin/env bash
# exec-maven-plugin, generate-sources; maven-dependency-plugin has copied the AARs to target/aar/main (compile
# scope) and target/aar/all (compile + test). 1) AAR classes.jar + libs/*.jar -> target/classes (main) or
# target/test-classes (test-only), META-INF/services concatenated; 2) aapt: R.java for the app + every AAR package
# and target/resources.ap_; 3) javac R -> target/classes; 4) Robolectric's com/android/tools/test_config.properties
set -euo pipefail
BASE=$1 T=$2 APP_PKG=ac.made.sift FW=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f "$FW" ] || { echo "needs: apt-get install -y aapt android-framework-res" >&2; exit 1; }
unz() { if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"; else (cd "$2" && jar xf "$1"); fi; }

X=$T/aar-x SVC=$T/aar-services
rm -rf "$X" "$SVC" "$T/gen-r"; mkdir -p "$X" "$SVC/classes" "$SVC/test-classes" "$T/classes" "$T/test-classes" "$T/gen-r"
res_args=() pkgs=()
for aar in "$T"/aar/all/*.aar; do
  n=$(basename "$aar" .aar); d=$X/$n; mkdir -p "$d"; unz "$aar" "$d"
  if [ -e "$T/aar/main/$n.aar" ]; then out=classes; else out=test-classes; fi
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] || continue
    c=$d/cls; rm -rf "$c"; mkdir -p "$c"; unz "$j" "$c"
    for s in "$c"/META-INF/services/*; do [ -f "$s" ] && { cat "$s"; echo; } >> "$SVC/$out/${s##*/}"; done
    rm -rf "$c/META-INF/services" "$c/module-info.class" "$c/META-INF/MANIFEST.MF"
    cp -r "$c/." "$T/$out/"; rm -rf "$c"
  done
  [ -d "$d/res" ] && res_args+=(-S "$d/res")
  # a non-empty R.txt means the library's code reads <its package>.R
  [ -s "$d/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
for out in classes test-classes; do
  compgen -G "$SVC/$out/*" >/dev/null && mkdir -p "$T/$out/META-INF/services" && cp "$SVC/$out"/* "$T/$out/META-INF/services/"
done

# Debian's aapt (v1) with the API 29 framework: aapt2's <id name="x"/> -> <item type="id" name="x"/>;
# android:lStar (API 31) is unknown to framework-res 29 -> dropped from the AARs' values
for v in "$X"/*/res/values*/*.xml; do
  sed -i -E 's|<id name="([^"]*)" */>|<item type="id" name="\1"/>|g; /<attr name="android:lStar"\/>/d; s/ *android:lStar="[^"]*"//' "$v"
done
assets=(); [ -d "$BASE/src/main/assets" ] && assets=(-A "$BASE/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$BASE/src/main/AndroidManifest.xml" -I "$FW" \
  -S "$BASE/src/main/res" "${res_args[@]}" "${assets[@]}" --min-sdk-version 24 --target-sdk-version 34 \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J "$T/gen-r" -F "$T/resources.ap_"
# androidx.core's ColorStateListInflaterCompat reads R.styleable.ColorStateListItem_android_lStar: alias it to
# the index of ColorStateListItem_lStar (app-namespace lStar, same meaning), else NoSuchFieldError
find "$T/gen-r" -name R.java -exec sed -i -E \
  's/^( *)public static final int ColorStateListItem_lStar = ([0-9]+);/&\n\1public static final int ColorStateListItem_android_lStar = \2;/' {} +
javac -nowarn -d "$T/classes" $(find "$T/gen-r" -name R.java)

mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_merged_assets=$BASE/src/main/assets
android_resource_apk=$T/resources.ap_
android_custom_package=$APP_PKG
EOF
echo "android-prep: $(ls "$T"/aar/all/*.aar | wc -l) AARs, R for $APP_PKG + ${#pkgs[@]} packages"
