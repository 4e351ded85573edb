#!/usr/bin/env bash
# Installs and lays out what the build, the tests and the mains need. Run as root; safe to run twice.
set -euo pipefail
cd "$(dirname "$0")"

apt-get update
DEBIAN_FRONTEND=noninteractive apt-get install -y mariadb-server fonts-droid-fallback

# no systemd here
service mariadb start
mysql < schema.sql

mkdir -p /data/tmpimage /data/tshirttext /data/headimage /data/weibo/fonts /data/weibo/text /data/weibo/model
cp -r data/. /data/
# stand-in for msyhbd.ttf, which is not free: Debian's Droid Sans Fallback has the CJK glyphs
cp /usr/share/fonts/truetype/droid/DroidSansFallbackFull.ttf /data/weibo/fonts/msyhbd.ttf
