#!/usr/bin/env bash
# Makes the key and certificate of the local server stand-in (stubs/standin/ServerStandIn.java),
# valid for every host name it serves, with the JDK's keytool: target/standin/server.p12 (key, read
# by the stand-in through -Dstandin.keyStore) and target/standin/trust.p12 (the certificate, trusted
# by the test JVM through -Djavax.net.ssl.trustStore). Made once per build directory.
set -e
cd "$(dirname "$0")/.."
dir=target/standin
[ -f "$dir/trust.p12" ] && exit 0
mkdir -p "$dir"
rm -f "$dir/server.p12" "$dir/standin.crt"
keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=api.example" \
  -ext "SAN=dns:api.example,dns:pay-server.example" \
  -keystore "$dir/server.p12" -storetype PKCS12 -storepass standin -keypass standin
keytool -exportcert -alias standin -keystore "$dir/server.p12" -storepass standin -file "$dir/standin.crt"
keytool -importcert -noprompt -alias standin -file "$dir/standin.crt" \
  -keystore "$dir/trust.p12" -storetype PKCS12 -storepass standin
