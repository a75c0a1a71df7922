-- Chat server of the app (stand-in for its XMPP service): configuration of Debian's prosody, read by
-- stubs/chat/start.sh, which writes the accounts, the shared roster, the certificate and the data
-- under the run folder named by the environment variable MBC_CHAT_RUN and starts prosody.

local run = ENV_MBC_CHAT_RUN

-- start.sh runs it as whoever calls it (root in CI); it listens on this machine only.
run_as_root = true
pidfile = run .. "/prosody.pid"
data_path = run .. "/data"
log = { info = run .. "/prosody.log" }

modules_enabled = { "roster", "legacyauth", "tls", "groups", "disco", "ping" }
-- No server-to-server port and no offline storage: each start begins empty.
modules_disabled = { "s2s", "offline" }

c2s_ports = { 5222 }
c2s_interfaces = { "127.0.0.1" }
-- The app turns SASL off and signs in with legacy auth (jabber:iq:auth) after STARTTLS.
c2s_require_encryption = true
authentication = "internal_plain"

-- The seeded friendships, one group per pair (mod_groups).
groups_file = run .. "/groups.txt"

-- Self-signed, CN=localhost, made by start.sh.
certificates = run
ssl = {
	certificate = run .. "/localhost.crt";
	key = run .. "/localhost.key";
}

VirtualHost "localhost"
