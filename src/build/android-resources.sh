#!/bin/bash
# Run by the Maven build in target/: unpacks the AARs that copy-dependencies put in aar-files/, puts their
# classes on the class paths, links the app's and the libraries' resources with Debian's aapt into R
# classes (target/r) and the resource APK Robolectric loads, and makes the stand-in servers' certificate.
# Arguments: the app's directory, framework-res.apk.
set -e
app=$1
mkdir -p aars classes test-classes
for f in aar-files/*.aar; do
  n=$(basename "$f" .aar)
  [ -d "aars/$n" ] || unzip -q "$f" -d "aars/$n"
  case $n in monitor-*|espresso-*) dest=test-classes;; *) dest=classes;; esac
  if [ ! -f "$dest/.$n" ]; then
    for j in "aars/$n/classes.jar" aars/"$n"/libs/*.jar; do [ ! -f "$j" ] || unzip -qo "$j" -d "$dest"; done
    touch "$dest/.$n"
  fi
done
# aapt 1 reads ids only in their long form: rewritten in the unpacked res once; later builds find none left
grep -rlZ '<id ' aars/*/res | xargs -0r sed -i -E 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g'
rm -rf r
mkdir -p r
S=()
P=
for d in aars/*/; do
  n=$(basename "$d")
  case $n in monitor-*|espresso-*) continue;; esac
  if [ -n "$(ls -A "aars/$n/res" 2>/dev/null)" ]; then S+=(-S "aars/$n/res"); fi
  P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
done
aapt package -f -m --auto-add-overlay -M "$app/src/main/AndroidManifest.xml" -S "$app/src/main/res" "${S[@]}" \
  -I "$2" -J r -F resources.ap_ --extra-packages "${P#:}"
SAN=dns:pay.example,dns:media-bucket.example,dns:api.example,dns:api.server.example,dns:one.payapi.example,dns:live.videoapp.example,dns:matchvideo-1250000001.cos.ap-guangzhou-2.example,\
dns:matchvideo-server.example,dns:admin.app-server.example,dns:app-server.example,dns:app.example,dns:api.videoapp.example,\
dns:live.app.example,dns:one.app.example,dns:news.example,dns:rank-api.example,dns:rank-server.example,dns:rank.example,\
dns:server.example,dns:service.example,dns:social.example
# made again when the hosts it names change
[ -f stubs.p12 ] && [ "$(cat stubs.san 2>/dev/null)" = "$SAN" ] || { rm -f stubs.p12 &&
  keytool -genkeypair -keystore stubs.p12 -storetype PKCS12 -storepass stubspass \
  -alias stubs -keyalg RSA -validity 3650 -dname CN=stubs -ext "SAN=$SAN" && echo "$SAN" > stubs.san; }
