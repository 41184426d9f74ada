#!/usr/bin/env bash
# Test-time files: Robolectric's test_config.properties, a hosts file that maps every host the
# app names to this machine, and the stand-in server's key store (also the clients' trust store).
set -euo pipefail
T=target
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.tortanor.app
P
hosts=$(grep -rhoE 'https://[a-zA-Z0-9.-]+\.example' src stubs | sed 's#https://##' | sort -u)
: > $T/hosts
san=""
for h in $hosts; do echo "127.0.0.1 $h" >> $T/hosts; san="$san,dns:$h"; done
if [ ! -f $T/server.p12 ]; then
  keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 -dname CN=server.example \
    -ext "san=${san#,}" -storetype PKCS12 -keystore $T/server.p12 -storepass changeit -keypass changeit >/dev/null 2>&1
fi
