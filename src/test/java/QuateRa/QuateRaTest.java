/*
 * Runs the client against in-process room servers on loopback. Tests drive ListaOnline tiles and
 * Sala windows by clicking their buttons on the event thread through invokeAndWait. Private
 * widgets are read by reflection through campo, and esperar polls until replies from the server
 * threads show up. A static block points every Sala at loopback and copies the server's log
 * messages into acoesLidas, so a test can count the actions the server read. Servers and windows
 * stay up between tests. Each test gets its own free port, except the first, which needs ports
 * 5001 and 5002 because Principal always connects there.
 */
package QuateRa;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.Test;

/** Runs the client against the room server from stubs/ on loopback. */
class QuateRaTest {

    /** What the room server logs it reads; held here so that its logger is not collected. */
    static final List<String> acoesLidas = new CopyOnWriteArrayList<>();
    static final Logger registroServidor = Logger.getLogger(ServidorSala.class.getName());

    static {
        // Must happen before any Sala is built, since a Sala reads this property when it is
        // constructed.
        System.setProperty("QuateRa.ip", "127.0.0.1");
        // Records every message the server logs, including the "port: ACTION" line it writes for
        // each message it reads.
        registroServidor.addHandler(new Handler() {
            public void publish(LogRecord registro) { acoesLidas.add(registro.getMessage()); }
            public void flush() { }
            public void close() { }
        });
    }

    @Test
    void principalMostraAContagemDeCadaSala() throws Exception {
        // With no arguments, the server starts rooms on 5001 and 5002. Ann joins 5002 before the
        // lobby opens, so the tiles should read 0/40 and 1/40.
        ServidorSala.main(new String[0]);
        apelido(new Sala(), 5002, "ann");
        Principal.main(new String[0]);
        // Principal.main shows its window later through invokeLater, so the test polls for the
        // visible frame.
        esperar(() -> List.of(Frame.getFrames()).stream().anyMatch(f -> f instanceof Principal && f.isVisible()));
        Principal principal = (Principal) List.of(Frame.getFrames()).stream()
                .filter(f -> f instanceof Principal).findFirst().get();
        ListaOnline sala1 = campo(principal, "listaSala1"), sala2 = campo(principal, "listaSala2");
        esperar(() -> contagem(sala1).equals("0/40") && contagem(sala2).equals("1/40"));
        assertEquals("Travels 1", sala1.lblNomeSala.getText());
        assertEquals("Travels 2", sala2.lblNomeSala.getText());
    }

    @Test
    void semServidorAvisaEEntrarTentaDeNovo() throws Exception {
        // Nothing listens on a port from livre(), so the tile shows its offline dialog. Pressing
        // Enter must still open a room.
        ListaOnline lista = lista(livre());
        assertTrue(this.<JDialog>campo(lista, "servidorOfflineDialogo").isVisible());
        assertNotNull(entrar(lista));
    }

    @Test
    void entrarAbreASalaCadaVez() throws Exception {
        int porta = servidor();
        ListaOnline lista = lista(porta);
        esperar(() -> contagem(lista).equals("0/40"));
        for (int vez = 1; vez <= 2; vez++) {
            Sala sala = entrar(lista);
            assertTrue(sala.isVisible());
            assertEquals("Room: Travels 1", sala.lblNomeSala.getText());
            // A copy that the lambda can capture. Each entry should add one more
            // DESCONECTAR_JANELA_LISTA for this port, so the count must reach the pass number.
            int vista = vez;
            esperar(() -> acoesLidas.stream().filter((porta + ": DESCONECTAR_JANELA_LISTA")::equals).count() == vista);
        }
        apelido(new Sala(), porta, "ann");
        esperar(() -> contagem(lista).equals("1/40"));
        // Gives a late offline dialog time to appear, after the count shows the tile is still
        // connected.
        Thread.sleep(300);
        assertFalse(this.<JDialog>campo(lista, "servidorOfflineDialogo").isVisible());
    }

    @Test
    void salaCheiaNaoAbre() throws Exception {
        int porta = servidor();
        ListaOnline lista = lista(porta);
        // Makes 41 users, one more than the 40 in the label, so Enter must open nothing and show
        // the full-room dialog.
        for (int i = 0; i < 41; i++) {
            apelido(new Sala(), porta, "u" + i);
        }
        esperar(() -> contagem(lista).equals("41/40"));
        assertNull(entrar(lista));
        assertTrue(this.<JDialog>campo(lista, "salaCheiaDialogo").isVisible());
    }

    @Test
    void conversaEntreDuasSalas() throws Exception {
        ListaOnline lista = lista(servidor());
        Sala ann = entrar(lista), bob = entrar(lista);
        apelido(ann, 0, "ann");
        // Ann is accepted before bob asks. Each then gets an online list that names the other, and
        // so writes the other's "Online!" line.
        esperar(() -> podeEscrever(ann));
        apelido(bob, 0, "bob");
        esperar(() -> chat(ann).contains("bob Online!\n") && chat(bob).contains("ann Online!\n"));

        enviar(ann, null, false, "hi");
        enviar(ann, "bob", false, "oi");
        enviar(ann, "bob", true, "psst");
        // The three messages share one connection and arrive in order. Once the last one shows,
        // the first two must already be present in sequence.
        esperar(() -> chat(bob).contains("ann speak privately to you: psst\n"));
        assertTrue(chat(bob).contains("ann speaks for all: hi\nann speak to bob: oi\n"));
        esperar(() -> chat(ann).contains("ann speak privately to bob: psst\n"));
        assertTrue(chat(ann).contains("ann speaks for all: hi\nann speak to bob: oi\n"));

        // Closing through a dispatched event runs the same handler as a user close: first the
        // disconnect, then disposal.
        SwingUtilities.invokeAndWait(() -> bob.dispatchEvent(new WindowEvent(bob, WindowEvent.WINDOW_CLOSING)));
        esperar(() -> chat(ann).contains("bob Offline!\n"));
        assertFalse(bob.isDisplayable());
    }

    @Test
    void apelidoEmUsoPodeSerTrocado() throws Exception {
        int porta = servidor();
        apelido(new Sala(), porta, "ann");
        Sala sala = entrar(lista(porta));
        apelido(sala, 0, "ann");
        esperar(() -> chat(sala).contains("Nickname already in use, try another.\n"));
        assertFalse(podeEscrever(sala));
        apelido(sala, 0, "bob");
        esperar(() -> podeEscrever(sala));
    }

    /**
     * Port 0 gets a free port from the system. The socket closes on return, leaving the port
     * unused.
     */
    static int livre() throws Exception {
        try (ServerSocket livre = new ServerSocket(0)) {
            return livre.getLocalPort();
        }
    }

    static int servidor() throws Exception {
        int porta = livre();
        ServidorSala.main(new String[] {String.valueOf(porta)});
        return porta;
    }

    /**
     * conectar touches Swing, so it runs on the event thread.
     */
    static ListaOnline lista(int porta) throws Exception {
        ListaOnline lista = new ListaOnline();
        SwingUtilities.invokeAndWait(() -> lista.conectar(porta, "Travels 1"));
        return lista;
    }

    /** Presses the tile's Enter button; returns the Sala it opened, or null. */
    static Sala entrar(ListaOnline lista) throws Exception {
        // Earlier frames stay in Frame.getFrames(), so only a frame missing from this snapshot
        // counts as opened.
        List<Frame> antes = List.of(Frame.getFrames());
        SwingUtilities.invokeAndWait(lista.btnEntrar::doClick);
        return (Sala) List.of(Frame.getFrames()).stream()
                .filter(f -> f instanceof Sala && !antes.contains(f)).findFirst().orElse(null);
    }

    /** Gives the nickname; a porta other than 0 is set first, for a Sala that no tile opened. */
    static void apelido(Sala sala, int porta, String nome) throws Exception {
        // A porta of 0 keeps the port the tile gave the window.
        if (porta != 0) {
            sala.porta = porta;
        }
        // doClick runs the handler right away, so the connection and the CONECTAR send finish
        // inside this call.
        SwingUtilities.invokeAndWait(() -> {
            QuateRaTest.<JTextField>campo(sala, "txtApelido").setText(nome);
            QuateRaTest.<AbstractButton>campo(sala, "btnConectar").doClick();
        });
    }

    static void enviar(Sala sala, String para, boolean reservado, String texto) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            JList<String> online = campo(sala, "listaOnline");
            // No selection makes btnEnviar send to everyone.
            if (para == null) {
                online.clearSelection();
            } else {
                // The name must already be in the list; the callers first wait for the "Online!"
                // lines that come with it.
                online.setSelectedValue(para, false);
            }
            QuateRaTest.<AbstractButton>campo(sala, "checkReservado").setSelected(reservado);
            QuateRaTest.<JTextField>campo(sala, "txtMensagem").setText(texto);
            QuateRaTest.<AbstractButton>campo(sala, "btnEnviar").doClick();
        });
    }

    static String contagem(ListaOnline lista) {
        return QuateRaTest.<JLabel>campo(lista, "labelOnline").getText();
    }

    static boolean podeEscrever(Sala sala) {
        return QuateRaTest.<JTextField>campo(sala, "txtMensagem").isEnabled();
    }

    static String chat(Sala sala) {
        return QuateRaTest.<JTextArea>campo(sala, "textAreaChat").getText();
    }

    @SuppressWarnings("unchecked")
    static <T> T campo(Object dono, String nome) {
        try {
            Field field = dono.getClass().getDeclaredField(nome);
            field.setAccessible(true);
            return (T) field.get(dono);
        } catch (ReflectiveOperationException ex) {
            throw new AssertionError(ex);
        }
    }

    /**
     * Polls up to 100 times at 50 ms, about five seconds, and then asserts the condition one last
     * time.
     */
    static void esperar(BooleanSupplier condicao) throws InterruptedException {
        for (int i = 0; i < 100 && !condicao.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condicao.getAsBoolean());
    }
}
