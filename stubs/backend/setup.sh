#!/bin/sh
# Stand-in backend setup (not part of the gateway): makes in DIR the stand-in's certificate
# (cert.pem, key.pem; names iot.gateway.example and firmware.example) and the gateway's trust
# store truststore.jks (password changeit) holding it.
# Usage: sh setup.sh DIR
set -e
mkdir -p "$1"
openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj /CN=iot.gateway.example \
  -addext subjectAltName=DNS:iot.gateway.example,DNS:firmware.example \
  -keyout "$1/key.pem" -out "$1/cert.pem" 2>/dev/null
rm -f "$1/truststore.jks"
keytool -importcert -noprompt -alias backend -file "$1/cert.pem" \
  -keystore "$1/truststore.jks" -storepass changeit >/dev/null
