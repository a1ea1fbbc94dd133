#!/usr/bin/env bash
# Roda os testes da biblioteca: sobe um PostgreSQL descartável (pacote postgresql do Debian) em
# 127.0.0.1, numa porta própria, cria o banco dos testes, passa a URL JDBC aos testes pela variável
# SERPRO_TESTE_JDBC_URL e roda "mvn -B verify" sob xvfb-run (os testes Swing precisam de um
# display). O servidor é parado ao final, mesmo quando os testes falham.
set -euo pipefail
cd "$(dirname "$0")"

PG_BIN=$(ls -d /usr/lib/postgresql/*/bin 2>/dev/null | sort -V | tail -n 1)
if [ -z "$PG_BIN" ]; then
  echo "PostgreSQL não encontrado: instale o pacote postgresql (apt-get install postgresql)" >&2
  exit 1
fi
command -v xvfb-run >/dev/null || { echo "xvfb-run não encontrado: instale os pacotes xvfb e xauth" >&2; exit 1; }

# initdb e pg_ctl recusam rodar como root: nesse caso rodam como o usuário postgres, dono da pasta.
comoDonoDoBanco() {
  if [ "$(id -u)" -eq 0 ]; then runuser -u postgres -- "$@"; else "$@"; fi
}

PASTA_PG=$(mktemp -d /tmp/serpro-pg.XXXXXX)
[ "$(id -u)" -eq 0 ] && chown postgres: "$PASTA_PG"
PORTA=$(python3 -c 'import socket; s=socket.socket(); s.bind(("127.0.0.1", 0)); print(s.getsockname()[1])')

paraBanco() {
  comoDonoDoBanco "$PG_BIN/pg_ctl" -D "$PASTA_PG/dados" -m fast -w stop >/dev/null 2>&1 || true
  rm -rf "$PASTA_PG"
}
trap paraBanco EXIT

comoDonoDoBanco "$PG_BIN/initdb" -D "$PASTA_PG/dados" -U postgres -A trust -E UTF8 >/dev/null
comoDonoDoBanco "$PG_BIN/pg_ctl" -D "$PASTA_PG/dados" -l "$PASTA_PG/servidor.log" -w \
  -o "-c listen_addresses=127.0.0.1 -p $PORTA -k $PASTA_PG" start >/dev/null
"$PG_BIN/createdb" -h 127.0.0.1 -p "$PORTA" -U postgres serpro_teste

export SERPRO_TESTE_JDBC_URL="jdbc:postgresql://127.0.0.1:$PORTA/serpro_teste?user=postgres"
xvfb-run -a -s "-screen 0 1280x1024x24" mvn -B verify "$@"
