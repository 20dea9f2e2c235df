-- Chat server for com.ralnenix.service.SmackFactoryImpl: Debian's prosody on 127.0.0.1, users
-- user@127.0.0.1, discussion groups on conference.127.0.0.1, plain logins without TLS.
-- Environment: XMPP_PORT (default 5222; the app reads it from the setting ralnenix.xmpp =
-- 127.0.0.1:PORT) and XMPP_DIR (data, pid and log; default /tmp/ralnenix-xmpp, must exist).
--   prosody -F --config stubs/prosody/prosody.cfg.lua                   (runs in the foreground)
--   prosodyctl --config stubs/prosody/prosody.cfg.lua register NAME 127.0.0.1 PASSWORD
local dir = os.getenv("XMPP_DIR") or "/tmp/ralnenix-xmpp"

run_as_root = true
pidfile = dir .. "/prosody.pid"
data_path = dir
certificates = dir
log = { info = dir .. "/prosody.log" }

interfaces = { "127.0.0.1" }
c2s_ports = { tonumber(os.getenv("XMPP_PORT") or "5222") }
modules_enabled = { "roster", "saslauth", "disco", "ping", "register", "blocklist", "vcard_legacy", "private" }
modules_disabled = { "s2s", "tls" }
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
allow_registration = true
authentication = "internal_hashed"
storage = "internal"

VirtualHost "127.0.0.1"

Component "conference.127.0.0.1" "muc"
