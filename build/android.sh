#!/usr/bin/env bash
# Build step run by Maven (exec-maven-plugin, generate-sources): unpacks the AARs that
# maven-dependency-plugin copied, puts their classes on the class path (target/classes), packages
# the app's and the libraries' resources with aapt (R.java and the .ap_ that Robolectric reads) and
# builds the native library "keys" for the JVM that runs the tests.
# Usage: build/android.sh TARGET_DIR FRAMEWORK_RES_APK API_BASE_URL
set -euo pipefail
target=$1 framework=$2 base_url=$3
aar_dir=$target/aar
mkdir -p "$aar_dir" "$target/classes" "$target/generated-sources/r" "$target/native"

res_args=() packages=()
for aar in "$target"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  out=$aar_dir/$name
  if [ ! -d "$out" ]; then
    mkdir -p "$out"
    unzip -q -o "$aar" -d "$out"
    # Old aapt reads neither <id/> in values, format on android: attrs, nor @id/ used before its @+id/.
    if [ -d "$out/res" ]; then
      find "$out/res" -path '*/values*' -name '*.xml' -exec perl -pi -e \
        's#<id name="([^"]*)"\s*/>#<item type="id" name="$1"/>#g; s{<attr\b[^>]*>}{my $t = $&; $t =~ s/\s+format="[^"]*"// if $t =~ /name="android:/; $t}ge' {} +
      find "$out/res" -name '*.xml' ! -path '*/values*' -exec sed -i -e 's#="@id/#="@+id/#g' {} +
    fi
  fi
  for jar in "$out"/classes.jar "$out"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes" && rm -f "$target/classes/META-INF/MANIFEST.MF"
  done
  if [ -d "$out/res" ] && [ -n "$(ls -A "$out/res")" ]; then
    res_args+=(-S "$out/res")
  fi
  packages+=("$(sed -n -E 's/.*package="([^"]*)".*/\1/p' "$out/AndroidManifest.xml" | head -1)")
done

extra=$(printf '%s\n' "${packages[@]}" | sort -u | grep -v '^net\.belbelia\.billsahuliyatgo$' | paste -sd:)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -I "$framework" -S src/main/res "${res_args[@]}" \
  --extra-packages "$extra" -J "$target/generated-sources/r" -F "$target/app.ap_"

java_home=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
gcc -shared -fPIC -O2 -I"$java_home/include" -I"$java_home/include/linux" \
  -DAPI_BASE_URL="\"$base_url\"" src/main/cpp/keys.c -o "$target/native/libkeys.so"
