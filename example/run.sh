#!/usr/bin/env bash
# Starts one applet in IcedTea-Web: example/run.sh break|dial|dot|film|flip|push
# Serves the page, its images and the jar built by Maven (target/slide-applets.jar) from one folder
# over HTTP on 127.0.0.1 (PORT, default 8765), and ends the server when javaws exits.
# Needs a display (DISPLAY; Xvfb where there is no screen).
set -e
name=${1:?usage: example/run.sh break|dial|dot|film|flip|push}
port=${PORT:-8765}
here=$(cd "$(dirname "$0")" && pwd)
jar="$here/../target/slide-applets.jar"
[ -f "$here/$name.jnlp" ] || { echo "no page example/$name.jnlp" >&2; exit 2; }
[ -f "$jar" ] || { echo "build first: mvn -B package" >&2; exit 2; }
site=$(mktemp -d)
ln -s "$here"/*.jnlp "$here"/*.gif "$jar" "$site"/
python3 -m http.server "$port" --bind 127.0.0.1 --directory "$site" >/dev/null 2>&1 &
server=$!
trap 'kill $server 2>/dev/null; rm -rf "$site"' EXIT
sleep 1
javaws -Xnofork "http://127.0.0.1:$port/$name.jnlp"
