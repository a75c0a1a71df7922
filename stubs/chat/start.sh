#!/usr/bin/env bash
# Starts the app's chat server (stand-in for its XMPP service): Debian's prosody (installed
# beforehand) with stubs/chat/prosody.cfg.lua, in the background on 127.0.0.1:5222. It writes the
# run folder: one account per user of stubs/server/seed.json (named as the app names a user's UID,
# with the password the app uses), the seeded friendships as a shared roster and a self-signed
# certificate for localhost. Nothing to do when it already runs in this network namespace.
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
seed=$here/../server/seed.json
ns=$(stat -L -c %i /proc/self/ns/net 2>/dev/null || echo 0)
export MBC_CHAT_RUN=${MBC_CHAT_RUN:-/tmp/mbc-chat-$ns}
run=$MBC_CHAT_RUN

listening() { (exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null; }

if [ -s "$run/prosody.pid" ] && kill -0 "$(cat "$run/prosody.pid")" 2>/dev/null; then
	echo "chat server already running ($run)"
	exit 0
fi
if listening; then
	# Debian's own service (its default configuration) holds the port: stop it.
	service prosody stop >/dev/null 2>&1 || true
	for i in $(seq 50); do listening || break; sleep 0.1; done
	if listening; then echo "port 5222 is taken by another program" >&2; exit 1; fi
fi

rm -rf "$run/data"
mkdir -p "$run/data/localhost/accounts"
if [ ! -s "$run/localhost.key" ]; then
	openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj /CN=localhost \
		-keyout "$run/localhost.key" -out "$run/localhost.crt" 2>/dev/null
fi
python3 - "$seed" "$run" <<'PY'
import json, sys
seed, run = json.load(open(sys.argv[1])), sys.argv[2]
# ChatClient.gigyaUserId2ChatUserName: an upper-case letter becomes '#' and the lower-case letter.
name = lambda uid: ''.join('#' + c.lower() if c.isupper() else c for c in uid)
# prosody's file store: every character but letters and digits as %xx
enc = lambda s: ''.join(c if c.isalnum() and c.isascii() else '%%%02x' % ord(c) for c in s)
for u in seed['users']:
	with open('%s/data/localhost/accounts/%s.dat' % (run, enc(name(u['UID']))), 'w') as f:
		f.write('return {\n\t["password"] = "0000";\n};\n')
with open(run + '/groups.txt', 'w') as f:
	for a, b in seed['friendships']:
		f.write('[%s+%s]\n%s@localhost\n%s@localhost\n' % (name(a), name(b), name(a), name(b)))
PY

prosody --config "$here/prosody.cfg.lua" -D
for i in $(seq 100); do listening && break; sleep 0.1; done
if ! listening; then echo "chat server did not start, see $run/prosody.log" >&2; exit 1; fi
echo "chat server running on 127.0.0.1:5222 ($run)"
