#!/usr/bin/env bash
# Starts the gateway on this machine with the stand-ins of stubs/ (see README.md): the backend on
# 127.0.0.1:443 and 11009, the ZigBee and XBee dongles on socat pty pairs, an AllOne device on
# 127.0.0.1:10000, and the gpio command. RUN (default run/) is the gateway's working folder; SERIAL
# (default GW0001, a serial the backend knows) its serial number; ACCOUNT a smartcontrol.txt to start
# with; ALLONE_MAC the AllOne's MAC (default that of the sample's IR blaster). Arguments go after the
# gateway's own (the option flag). Type into the stand-ins by appending hex lines to RUN/backend.in,
# RUN/zigbee.in and RUN/xbee.in; they print to RUN/backend.log, zigbee.log, xbee.log, allone.log.
set -euo pipefail
top=$(cd "$(dirname "$0")/.." && pwd)
run=${RUN:-$top/run}
mkdir -p "$run"
run=$(cd "$run" && pwd)
need() { command -v "$1" >/dev/null || { apt-get update -qq && apt-get install -y -qq "$2"; }; }
need socat socat; need openssl openssl; need unzip unzip; need mvn maven
[ -f "$top/target/SmartControlGW.jar" ] || (cd "$top" && mvn -B -q package -DskipTests)
cp -n "$top"/conf/* "$run"/
[ -f "$run/truststore.jks" ] || sh "$top/stubs/backend/setup.sh" "$run"
[ -f "$run/SmartControlGW.jks" ] || keytool -genkeypair -keystore "$run/SmartControlGW.jks" -storepass smartcontrol \
  -keypass smartcontrol -alias smartcontrolgw -keyalg RSA -validity 3650 -dname CN=localhost
[ -z "${ACCOUNT:-}" ] || cp "$ACCOUNT" "$run/smartcontrol.txt"
cd "$run"
trap 'kill 0' EXIT
touch backend.in zigbee.in xbee.in
tail -n 0 -f backend.in | python3 "$top/stubs/backend/backend.py" "$run" > backend.log 2>&1 &
socat pty,raw,echo=0,link=zigbee-dongle pty,raw,echo=0,link=zigbee-gw &
socat pty,raw,echo=0,link=xbee-dongle pty,raw,echo=0,link=xbee-gw &
sleep 1
tail -n 0 -f zigbee.in | python3 "$top/stubs/dongle/dongle.py" zigbee-dongle > zigbee.log 2>&1 &
tail -n 0 -f xbee.in | python3 "$top/stubs/dongle/dongle.py" --xbee xbee-dongle > xbee.log 2>&1 &
python3 "$top/stubs/allone/allone.py" "${ALLONE_MAC:-ACCF232AB980}" > allone.log 2>&1 &
PATH="$top/stubs/bin:$PATH" java -Djdk.net.hosts.file="$top/stubs/backend/hosts" \
  -Djavax.net.ssl.trustStore=truststore.jks -Djavax.net.ssl.trustStorePassword=changeit \
  -Dorvibo.broadcast=127.0.0.1 -jar "$top/target/SmartControlGW.jar" \
  "$run/zigbee-gw" "${SERIAL:-GW0001}" "" "$run/xbee-gw" "$@"
