#!/usr/bin/env python3
# Stand-in for the tracker server (not the real one): python3 stubs/tracker-server.py 8089
# GET .../firetracker/licenca/CB&PIN always answers "false": every licence is refused.
# PUT .../firetracker/recebecoord/lat&lon&HORA&aa&aa&Ocorrencia&Viatura prints the decoded line
# and answers with it. The app reaches it as a proxy, so request lines hold absolute URLs.
import sys
from http.server import BaseHTTPRequestHandler, HTTPServer
from urllib.parse import unquote, urlsplit


class Servidor(BaseHTTPRequestHandler):
    def responde(self, texto):
        self.send_response(200)
        self.send_header("Content-Length", str(len(texto.encode())))
        self.end_headers()
        self.wfile.write(texto.encode())

    def do_GET(self):
        if "/firetracker/licenca/" in urlsplit(self.path).path:
            self.responde("false")
        else:
            self.send_error(404)

    def do_PUT(self):
        caminho = urlsplit(self.path).path
        if "/firetracker/recebecoord/" in caminho:
            linha = unquote(caminho.split("/firetracker/recebecoord/", 1)[1])
            print(linha, flush=True)
            self.responde(linha)
        else:
            self.send_error(404)


HTTPServer(("127.0.0.1", int(sys.argv[1])), Servidor).serve_forever()
