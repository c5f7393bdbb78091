#!/usr/bin/env bash
# The Android part of the Maven build (called by pom.xml in the initialize phase):
#  1. unpacks each AAR on the class path to target/aar/ and its classes into target/classes
#     (test-scope AARs into target/test-classes), patching its res/ where Debian's aapt v1 rejects
#     aapt2-era XML;
#  2. compiles src/main/res (first) with every AAR's res by aapt against Debian's framework-res.apk,
#     giving target/resources.ap_ and the R classes (the app's, and one per library package whose
#     inner classes extend the app's);
#  3. writes the test_config.properties through which Robolectric finds the manifest and resources;
#  4. builds the JNI libraries of the stand-ins in stubs/native into target/native.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
target=${TARGET:-$base/target}
app_package=com.renvodor.playscore
framework=/usr/share/android-framework-res/framework-res.apk
manifest=$base/src/main/AndroidManifest.xml
aardir=$target/aar
rdir=$target/generated-sources/r

unpack() { # $1: class path list, $2: where the classes go
  local list=$1 classes=$2 aar name
  IFS=: read -ra aars <<<"$list"
  for aar in "${aars[@]}"; do
    [ -n "$aar" ] || continue
    name=$(basename "$aar" .aar)
    rm -rf "$aardir/$name"
    mkdir -p "$aardir/$name" "$classes"
    unzip -qo "$aar" -d "$aardir/$name"
    [ -f "$aardir/$name/classes.jar" ] && unzip -qo "$aardir/$name/classes.jar" -d "$classes"
    for jar in "$aardir/$name"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$classes"
    done
    if [ -d "$aardir/$name/res" ]; then
      find "$aardir/$name/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#(<attr name="android:[^"]*")[[:space:]]+format="[^"]*"#\1#g' \
        -e 's#<attr format="[^"]*"[[:space:]]+(name="android:)#<attr \1#g' {} +
      find "$aardir/$name/res" -name '*.xml' ! -path '*/values*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    fi
  done
}

stamp="$AAR_CLASSPATH|$AAR_TEST_CLASSPATH"
if [ ! -f "$aardir/.stamp" ] || [ "$(cat "$aardir/.stamp")" != "$stamp" ]; then
  rm -rf "$aardir" "$target/classes" "$target/test-classes"
  mkdir -p "$aardir"
  unpack "$AAR_CLASSPATH" "$target/classes"
  unpack "$(tr : '\n' <<<"$AAR_TEST_CLASSPATH" | grep -vxF -f <(tr : '\n' <<<"$AAR_CLASSPATH") | paste -sd:)" \
    "$target/test-classes"
  echo "$stamp" >"$aardir/.stamp"
fi

# Resources: the app's first, then each library's, in class path order (nearest first).
res_args=(-S "$base/src/main/res")
packages=()
IFS=: read -ra aars <<<"$AAR_CLASSPATH"
for aar in "${aars[@]}"; do
  [ -n "$aar" ] || continue
  dir=$aardir/$(basename "$aar" .aar)
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res_args+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && packages+=("$pkg")
done
target_sdk=$(sed -n 's/.*android:targetSdkVersion="\([0-9]*\)".*/\1/p' "$manifest" | head -1)
rm -rf "$rdir"
mkdir -p "$rdir" "$target/assets"
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors --min-sdk-version 21 \
  --target-sdk-version "${target_sdk:-34}" -M "$manifest" -I "$framework" "${res_args[@]}" \
  "${assets[@]}" -J "$rdir" -F "$target/resources.ap_"

# The app's R with non-final inner classes, so that each library's R can extend them.
app_r=$rdir/${app_package//.//}/R.java
sed -i -e 's/public static final class/public static class/' "$app_r"
inner=$(sed -n 's/^    public static class \([a-z_]*\) {/\1/p' "$app_r")
for pkg in $(printf '%s\n' "${packages[@]}" | sort -u); do
  [ "$pkg" = "$app_package" ] && continue
  mkdir -p "$rdir/${pkg//.//}"
  {
    echo "package $pkg;"
    echo "public final class R {"
    for c in $inner; do echo "  public static final class $c extends $app_package.R.$c {}"; done
    echo "}"
  } >"$rdir/${pkg//.//}/R.java"
done

# Robolectric reads the app's manifest, resources and assets through this file.
mkdir -p "$target/test-classes/com/android/tools"
cat >"$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$manifest
android_resource_apk=$target/resources.ap_
android_merged_assets=$base/src/main/assets
android_custom_package=$app_package
EOF

# JNI libraries of the native stand-ins: each stubs/native/<name>.c becomes lib<name>.so.
mkdir -p "$target/native"
java_home=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
for src in "$base"/stubs/native/*.c; do
  [ -f "$src" ] || continue
  gcc -shared -fPIC -O2 -I"$java_home/include" -I"$java_home/include/linux" \
    -o "$target/native/lib$(basename "$src" .c).so" "$src"
done
