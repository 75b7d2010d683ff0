#!/usr/bin/env bash
# Android build step that Maven has no plugin for: unpacks the AARs that maven-dependency-plugin
# copied to target/aar, puts their classes on the class paths (test-only ones on the test path),
# runs aapt v1 once over the app's and the libraries' resources (R for each, and the .ap_ that
# Robolectric loads), and makes the stand-in server's certificate and data copy for the tests.
set -euo pipefail
FW=${1:-/usr/share/android-framework-res/framework-res.apk}
T=target X=target/aar-x R=target/generated-sources/r
rm -rf "$X" "$R"
mkdir -p "$X" "$R" "$T/classes" "$T/test-classes"

androidx_res=() support_res=() pkgs=()
for aar in "$T"/aar/all/*.aar; do
  name=$(basename "$aar" .aar) dir="$X/$name"
  unzip -qo "$aar" -d "$dir"
  out="$T/test-classes"; main=0
  [ -e "$T/aar/main/$name.aar" ] && out="$T/classes" main=1
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
  done
  [ $main = 1 ] || continue
  if [ -s "$dir/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
  [ -d "$dir/res" ] || continue
  case "$name" in com.android.support.*) support_res+=("$dir/res");; *) androidx_res+=("$dir/res");; esac
done

# aapt v1 reads values files built for aapt2 only after these fixes: ids as items, no format on
# android: attrs, and the support library's attrs that androidx defines become references to them.
defined=$(for res in "${androidx_res[@]}"; do cat "$res"/values/*.xml 2>/dev/null; done \
  | perl -ne 'while (/<attr\b([^>]*?)(\/?)>/g) { my ($a, $open) = ($1, !$2);
      print "$1\n" if $a =~ /\bname="([^":]+)"/ and ($open or $a =~ /\bformat=/) }' \
  | sort -u | paste -sd'|')
for res in "${androidx_res[@]}" "${support_res[@]}"; do
  support=0; case " ${support_res[*]} " in *" $res "*) support=1;; esac
  for f in "$res"/values*/*.xml; do
    [ -f "$f" ] || continue
    SUPPORT=$support DEFINED="$defined" perl -0pi -e '
      s/<id name="([^"]+)"\s*\/>/<item type="id" name="$1"\/>/g;
      s/<attr name="android:lStar"\/>//g;
      s{<attr\b([^>]*name="android:[^>]*)>}{ my $a = $1; $a =~ s/\s*format="[^"]*"//; "<attr$a>" }ge;
      if ($ENV{SUPPORT}) { my $d = $ENV{DEFINED};
        s{<attr\b(?=[^>]*\bname="($d)")[^>/]*>.*?</attr>}{<attr name="$1"/>}gs;
        s{<attr\b(?=[^>]*\bname="($d)")[^>]*\bformat="[^"]*"[^>]*/>}{<attr name="$1"/>}g; }' "$f"
  done
done

S=(); for res in src/main/res "${androidx_res[@]}" "${support_res[@]}"; do S+=(-S "$res"); done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FW" "${S[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J "$R" -F "$T/eventsbox.ap_"
# The API-29 framework has no android:lStar (API 31), dropped above; core reads its index beside
# that of its own lStar attr, so both name the one that is there.
find "$R" -name R.java -exec perl -pi -e \
  's/(public static final int ColorStateListItem_lStar\s*=\s*(\d+);)/$1 public static final int ColorStateListItem_android_lStar=$2;/' {} +

# The stand-in server's self-signed certificate (api.events-app.example, apiv1.eventapp.example)
# and the trust store of the JVMs that call it; the tests serve a fresh copy of its data.
if [ ! -f "$T/stub-server.jks" ]; then
  keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=api.events-app.example \
    -ext SAN=dns:api.events-app.example,dns:apiv1.eventapp.example,dns:localhost \
    -keystore "$T/stub-server.jks" -storepass changeit -keypass changeit
  keytool -exportcert -alias stub -keystore "$T/stub-server.jks" -storepass changeit -file "$T/stub-server.cer"
  keytool -importcert -noprompt -alias stub -file "$T/stub-server.cer" -keystore "$T/stub-trust.jks" -storepass changeit
fi
cp stubs/server/data.json "$T/stub-data.json"
