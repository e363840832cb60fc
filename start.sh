#!/usr/bin/env bash
# Starts the program with the stand-ins it needs: privoxy (Debian's package) with the configuration
# that Settings.DataPath names, the main server's stand-in on 127.0.0.1:8765, the networksetup
# stand-in on PATH, then main.Main (under Xvfb where there is no display).
set -euo pipefail
cd "$(dirname "$0")"
need=()
command -v privoxy >/dev/null 2>&1 || [ -x /usr/sbin/privoxy ] || need+=(privoxy)
[ -n "${DISPLAY:-}" ] || command -v xvfb-run >/dev/null 2>&1 || need+=(xvfb xauth)
if [ ${#need[@]} -gt 0 ]; then
  apt-get update -q && DEBIAN_FRONTEND=noninteractive apt-get install -y -q "${need[@]}"
fi
mvn -q -DskipTests compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt -Dmdep.includeScope=runtime
mkdir -p /usr/local/etc/privoxy
[ -f /usr/local/etc/privoxy/config ] || cp /etc/privoxy/config /usr/local/etc/privoxy/config
PATH="$PWD/stubs/bin:/usr/sbin:$PATH"
privoxy --no-daemon /usr/local/etc/privoxy/config > target/privoxy.log 2>&1 &
java -cp target/classes VendorServer.MainServer 8765 stubs/VendorServer/accounts.txt stubs/VendorServer/servers.txt &
trap 'kill $(jobs -p) 2>/dev/null' EXIT
sleep 1
export NETWORKSETUP_LOG="$PWD/target/networksetup.log"
run=(java -Didc.mainServer=http://127.0.0.1:8765 -cp "target/classes:$(cat target/classpath.txt)" main.Main)
if [ -n "${DISPLAY:-}" ]; then "${run[@]}"; else xvfb-run -n 99 -s "-ac -screen 0 1024x768x24" "${run[@]}"; fi
