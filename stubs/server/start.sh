#!/bin/bash
# Starts the backend stand-in (stubs/server) in the background; does nothing if it already answers.
cd "$(dirname "$0")" || exit 1
W=work
HOSTS="oldapi.service.example oldapi.vendor.example oldapi.treadmill.example oldapi.sample.example update.vendor.example backend.example"
Q='/interface/version.php?name=sunny'
up() {
	curl -s -m 2 "http://127.0.0.1$Q" | grep -q version &&
		curl -sk -m 2 --resolve backend.example:443:127.0.0.1 "https://backend.example$Q" | grep -q version
}
up && exit 0
mkdir -p $W/classes
if [ ! -f $W/keystore.p12 ] || [ ! -f $W/truststore.jks ]; then
	rm -f $W/keystore.p12 $W/truststore.jks
	SAN=$(for h in $HOSTS localhost; do printf 'dns:%s,' $h; done)ip:127.0.0.1
	keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 -dname CN=backend.example -ext "SAN=$SAN" \
		-keystore $W/keystore.p12 -storetype PKCS12 -storepass changeit -keypass changeit || exit 1
	keytool -exportcert -alias server -keystore $W/keystore.p12 -storepass changeit -file $W/server.cer || exit 1
	keytool -importcert -noprompt -alias server -file $W/server.cer -keystore $W/truststore.jks -storepass changeit || exit 1
fi
javac -d $W/classes Server.java || exit 1
# an earlier stand-in of ours that no longer answers
if [ -f $W/server.pid ] && grep -q Server /proc/"$(cat $W/server.pid)"/cmdline 2>/dev/null; then kill "$(cat $W/server.pid)"; sleep 1; fi
nohup java -Djava.awt.headless=true -cp $W/classes Server "$PWD" >> $W/server.log 2>&1 &
echo $! > $W/server.pid
for i in $(seq 60); do
	up && exit 0
	sleep 0.5
done
echo "backend stand-in did not start, see $PWD/$W/server.log" >&2
tail -20 $W/server.log >&2
exit 1
