/*
 * Stand-in for the QuateRa room server, which is not part of this program. It does what
 * ../shared/protocol.md says, for real, one room a port, on this machine's loopback address.
 * Start: java -cp target/classes:target/test-classes QuateRa.ServidorSala [port ...]
 */
package QuateRa;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

public class ServidorSala {

    private final int porta;
    /** Each connection of the room, by its output stream, with its name (null before CONECTAR). */
    private final Map<ObjectOutputStream, String> conexoes = new HashMap<>();

    private ServidorSala(int porta) {
        this.porta = porta;
    }

    public static void main(String[] args) throws IOException {
        for (String porta : args.length > 0 ? args : new String[] {"5001", "5002"}) {
            ServidorSala sala = new ServidorSala(Integer.parseInt(porta));
            ServerSocket servidor = new ServerSocket(sala.porta, 50, InetAddress.getLoopbackAddress());
            new Thread(() -> sala.aceitar(servidor)).start();
        }
    }

    private void aceitar(ServerSocket servidor) {
        while (true) {
            try {
                Socket socket = servidor.accept();
                ObjectOutputStream saida = new ObjectOutputStream(socket.getOutputStream());
                saida.flush();
                synchronized (this) {
                    conexoes.put(saida, null);
                }
                new Thread(() -> atender(socket, saida)).start();
            } catch (IOException ex) {
                Logger.getLogger(ServidorSala.class.getName()).warning(ex.toString());
            }
        }
    }

    /** Reads until the socket ends, which counts as DESCONECTAR. */
    private void atender(Socket socket, ObjectOutputStream saida) {
        try (socket; ObjectInputStream entrada = new ObjectInputStream(socket.getInputStream())) {
            while (true) {
                trata(saida, (Mensageiro) entrada.readObject());
            }
        } catch (IOException | ClassNotFoundException ex) {
            desconectar(saida);
        }
    }

    private synchronized void trata(ObjectOutputStream saida, Mensageiro message) {
        Logger.getLogger(ServidorSala.class.getName()).info(porta + ": " + message.getAcao());
        switch (message.getAcao()) {
            case CONECTAR_JANELA_LISTA:
                message.setText("YES");
                envia(saida, message);
                envia(saida, usuariosOnline(null));
                break;
            case DESCONECTAR_JANELA_LISTA:
                envia(saida, message);
                conexoes.remove(saida);
                break;
            case CONECTAR:
                if (conexoes.containsValue(message.getNome())) {
                    message.setText("NO");
                    envia(saida, message);
                } else {
                    conexoes.put(saida, message.getNome());
                    message.setText("YES");
                    envia(saida, message);
                    enviaUsuariosOnline();
                }
                break;
            case ENVIAR_TODOS:
            case ENVIAR_RESERVADO:
                boolean todos = message.getAcao() == Mensageiro.Acao.ENVIAR_TODOS;
                conexoes.forEach((outra, nome) -> {
                    if (nome != null && (todos || outra == saida || nome.equals(message.getNomeReservado()))) {
                        envia(outra, message);
                    }
                });
                break;
            case DESCONECTAR:
                desconectar(saida);
                break;
            default:
                break;
        }
    }

    private synchronized void desconectar(ObjectOutputStream saida) {
        if (conexoes.containsKey(saida)) {
            conexoes.remove(saida);
            enviaUsuariosOnline();
        }
    }

    private void enviaUsuariosOnline() {
        conexoes.forEach((saida, nome) -> envia(saida, usuariosOnline(nome)));
    }

    private Mensageiro usuariosOnline(String nome) {
        Set<String> nomes = new HashSet<>(conexoes.values());
        nomes.remove(null);
        Mensageiro message = new Mensageiro();
        message.setAcao(Mensageiro.Acao.USUARIOS_ONLINE);
        message.setSetOnline(nomes);
        message.setNome(nome);
        return message;
    }

    /** A peer that has gone is left to its own reader, which sees the socket end. */
    private void envia(ObjectOutputStream saida, Mensageiro message) {
        try {
            saida.reset();
            saida.writeObject(message);
            saida.flush();
        } catch (IOException ex) {
            Logger.getLogger(ServidorSala.class.getName()).fine(ex.toString());
        }
    }
}
