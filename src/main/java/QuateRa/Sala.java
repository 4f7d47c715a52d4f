/*
 * A chat room window that stays idle until the user gives a nickname, then opens one socket to the
 * room server and keeps it until the window closes. Outgoing messages go through ClientService. A
 * ListenerSocket thread reads each incoming message and passes it to the Swing event thread, where
 * recebe sorts it into chat lines, the online list, or the result of a nickname request. The
 * nickname reply, the online list and the chat all change state only on that thread. Before
 * Connect is pressed, porta, the phrase fields and the room label must already be set from
 * outside.
 */
package QuateRa;

import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultListModel;

/**
 * The room window that ListaOnline opens. It connects to the room's server once the user gives a
 * nickname, then shows the chat and the others online.
 */
public class Sala extends javax.swing.JFrame {

    /**
     * Set by the first successful Connect. Closing the window closes it, and the listener checks
     * that to tell a deliberate close from a lost connection.
     */
    private Socket socket;
    /**
     * Stays null until a connection opens, and goes back to null if opening fails. A null value
     * makes Connect open a socket and makes closing the window send nothing.
     */
    private ClientService service;
    /**
     * The name the server confirmed in its CONECTAR reply. It is the sender of every outgoing
     * message and tells this user's own private messages apart from ones sent to them.
     */
    private String meuNome;
    /**
     * The other users named in the last online list, used to work out who joined or left since
     * then. Each update replaces this set rather than changing it.
     */
    private Set<String> usuariosOnline = new HashSet<>();
    /**
     * The model behind listaOnline, rebuilt from each online list.
     */
    private DefaultListModel<String> model = new DefaultListModel<>();

    String guardaMeuIdioma;
    /**
     * This class never assigns these phrases. Each one is placed right after the sender's name, so
     * "ann" + " speaks for all" + ": hi" gives the line the tests expect, "ann speaks for all:
     * hi".
     */
    String tratamentoDeMensagemDizTodos2;
    String tratamentoDeMensagemDizPara2;
    String tratamentoDeMensagemDizReservadamente2;
    String tratamentoDeMensagemDizReservadamente3;
    String tratamentoDeMensagemDizTodosSaiu2;
    String tratamentoDeMensagemDizTodosEntrou2;

    /**
     * Read when the Sala is built. The test therefore sets the property to loopback before any
     * window exists.
     */
    private String ip = System.getProperty("QuateRa.ip", "203.0.113.10");
    /**
     * Must be set before Connect is pressed, because connect() reads it at that moment.
     */
    int porta;

    /**
     * Only builds the widgets; nothing touches the network until Connect.
     */
    public Sala() {
        initComponents();
    }

    /**
     * Reads server messages on its own thread and hands each to the event thread.
     */
    private class ListenerSocket implements Runnable {

        private ObjectInputStream entrada;

        /**
         * The ObjectInputStream constructor reads the peer's stream header and blocks until it
         * arrives. This constructor therefore waits on the server while the event thread runs it.
         */
        private ListenerSocket(Socket socket) throws IOException {
            this.entrada = new ObjectInputStream(socket.getInputStream());
            // Only classes from the QuateRa package, java.lang and java.util may be deserialized.
            // Any other class is rejected by "!*", readObject throws, and the loop ends.
            this.entrada.setObjectInputFilter(
                    ObjectInputFilter.Config.createFilter("QuateRa.*;java.lang.*;java.util.*;!*"));
        }

        @Override
        public void run() {
            try {
                // The loop has no exit of its own; it ends only when a read throws.
                while (true) {
                    Mensageiro message = (Mensageiro) this.entrada.readObject();
                    // Hands each message to the event thread, because recebe writes to Swing
                    // components.
                    java.awt.EventQueue.invokeLater(() -> recebe(message));
                }
            } catch (IOException | ClassNotFoundException ex) {
                // Closing the window closes the socket, which ends this loop without a report.
                if (!socket.isClosed()) {
                    Logger.getLogger(Sala.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
    }

    /**
     * Owns the output half of the connection. connect() must succeed before envia is called.
     */
    private class ClientService {

        private ObjectOutputStream saida;

        /**
         * The ObjectOutputStream constructor writes the stream header at once, which lets the
         * server build its matching input stream.
         */
        private Socket connect() throws IOException {
            Socket socket = new Socket(ip, porta);
            this.saida = new ObjectOutputStream(socket.getOutputStream());
            return socket;
        }

        /**
         * A failed write is only logged; callers carry on as if the message was sent.
         */
        private void envia(Mensageiro message) {
            try {
                this.saida.writeObject(message);
            } catch (IOException ex) {
                Logger.getLogger(ClientService.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Runs on the event thread. An action not tested below, such as DESCONECTAR, is dropped.
     */
    private void recebe(Mensageiro message) {
        Mensageiro.Acao action = message.getAcao();

        if (action.equals(Mensageiro.Acao.CONECTAR)) {
            conectado(message);

        } else if (action.equals(Mensageiro.Acao.ENVIAR_TODOS)) {
            // No named recipient means a plain public message. With one, it is still public but
            // addressed, e.g. "ann speak to bob: oi".
            if (message.getNomeReservado() == null) {
                escreve(message.getNome() + tratamentoDeMensagemDizTodos2 + ": " + message.getTexto());
            } else {
                escreve(message.getNome() + tratamentoDeMensagemDizPara2 + " " + message.getNomeReservado()
                        + ": " + message.getTexto());
            }

        } else if (action.equals(Mensageiro.Acao.ENVIAR_RESERVADO)) {
            // When the sender is this user, the line names the recipient, "ann speak privately to
            // bob: psst". The recipient instead sees "ann speak privately to you: psst".
            if (message.getNome().equals(meuNome)) {
                escreve(message.getNome() + tratamentoDeMensagemDizReservadamente3 + " "
                        + message.getNomeReservado() + ": " + message.getTexto());
            } else {
                escreve(message.getNome() + tratamentoDeMensagemDizReservadamente2 + ": " + message.getTexto());
            }

        } else if (action.equals(Mensageiro.Acao.USUARIOS_ONLINE)) {
            atualizarUsuariosOnline(message);
        }
    }

    /**
     * "NO": the nickname is taken, and the user may try another. "YES": the user may write.
     */
    private void conectado(Mensageiro message) {
        // "NO" means the nickname is taken. The nickname controls stay enabled so another name can
        // be sent on the same connection. Any other text counts as accepted.
        if (message.getTexto().equals("NO")) {
            escreve("Nickname already in use, try another.");
            return;
        }
        // The name comes from the reply, not from the text field.
        meuNome = message.getNome();
        // The nickname is locked and writing is unlocked; initComponents leaves the writing
        // controls disabled until this point.
        txtApelido.setEnabled(false);
        btnConectar.setEnabled(false);
        txtMensagem.setEnabled(true);
        checkReservado.setEnabled(true);
        btnEnviar.setEnabled(true);
    }

    private void atualizarUsuariosOnline(Mensageiro message) {
        // Removing the name carried in the message, which is this user's own name, keeps them out
        // of the list and out of the join and leave lines. This changes the set the message holds.
        Set<String> names = message.getSetOnline();
        names.remove(message.getNome());
        // With a previous set {ann, bob} and a new one {bob, cy}, this writes "cy" + the joined
        // phrase, then "ann" + the left phrase. On the first list after connecting, the previous
        // set is empty, so every name present gets a joined line.
        for (String nome : names) {
            if (!usuariosOnline.contains(nome)) {
                escreve(nome + tratamentoDeMensagemDizTodosEntrou2);
            }
        }
        for (String nome : usuariosOnline) {
            if (!names.contains(nome)) {
                escreve(nome + tratamentoDeMensagemDizTodosSaiu2);
            }
        }
        usuariosOnline = names;
        // The selection is kept by value across the rebuild. If the selected name has left,
        // nothing is selected afterwards, and the next message goes to everyone.
        String selecionado = listaOnline.getSelectedValue();
        model.clear();
        // The order follows the HashSet's iteration, not any sort.
        model.addAll(names);
        listaOnline.setSelectedValue(selecionado, false);
    }

    private void escreve(String frase) {
        textAreaChat.append(frase + "\n");
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        lblNomeSala = new javax.swing.JLabel();
        lblApelido = new javax.swing.JLabel();
        txtApelido = new javax.swing.JTextField();
        btnConectar = new javax.swing.JButton();
        scrollChat = new javax.swing.JScrollPane();
        textAreaChat = new javax.swing.JTextArea();
        scrollOnline = new javax.swing.JScrollPane();
        listaOnline = new javax.swing.JList<>();
        txtMensagem = new javax.swing.JTextField();
        checkReservado = new javax.swing.JCheckBox();
        btnEnviar = new javax.swing.JButton();

        // Window listeners receive WINDOW_CLOSING before the frame disposes itself. The disconnect
        // in formWindowClosing is therefore sent while the window still exists.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("QuateRa");
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        // No text is set here. The field is public so the room name can be set from outside; the
        // tests expect "Room: Travels 1".
        lblNomeSala.setFont(new java.awt.Font("Segoe UI", 1, 14)); // NOI18N

        lblApelido.setFont(new java.awt.Font("Segoe UI", 0, 13)); // NOI18N
        lblApelido.setText("Nickname:");

        btnConectar.setBackground(new java.awt.Color(0, 40, 255));
        btnConectar.setFont(new java.awt.Font("Segoe UI", 0, 14)); // NOI18N
        btnConectar.setForeground(new java.awt.Color(255, 255, 255));
        btnConectar.setText("Connect");
        btnConectar.setFocusable(false);
        btnConectar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnConectarActionPerformed(evt);
            }
        });

        textAreaChat.setEditable(false);
        textAreaChat.setColumns(20);
        textAreaChat.setLineWrap(true);
        textAreaChat.setRows(5);
        textAreaChat.setWrapStyleWord(true);
        scrollChat.setViewportView(textAreaChat);

        listaOnline.setModel(model);
        // Single selection, so a message has at most one recipient.
        listaOnline.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        scrollOnline.setViewportView(listaOnline);

        // The message field, the private box and Send stay disabled until conectado accepts a
        // nickname.
        txtMensagem.setEnabled(false);

        checkReservado.setText("Privately");
        checkReservado.setEnabled(false);

        btnEnviar.setBackground(new java.awt.Color(0, 40, 255));
        btnEnviar.setFont(new java.awt.Font("Segoe UI", 0, 14)); // NOI18N
        btnEnviar.setForeground(new java.awt.Color(255, 255, 255));
        btnEnviar.setText("Send");
        btnEnviar.setEnabled(false);
        btnEnviar.setFocusable(false);
        btnEnviar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnEnviarActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(lblNomeSala, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(lblApelido)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(txtApelido)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(btnConectar, javax.swing.GroupLayout.PREFERRED_SIZE, 93, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(scrollChat, javax.swing.GroupLayout.DEFAULT_SIZE, 400, Short.MAX_VALUE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(scrollOnline, javax.swing.GroupLayout.PREFERRED_SIZE, 130, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(txtMensagem)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(checkReservado)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(btnEnviar, javax.swing.GroupLayout.PREFERRED_SIZE, 93, javax.swing.GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(lblNomeSala)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(lblApelido)
                    .addComponent(txtApelido, javax.swing.GroupLayout.PREFERRED_SIZE, 27, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(btnConectar, javax.swing.GroupLayout.PREFERRED_SIZE, 27, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(scrollChat, javax.swing.GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
                    .addComponent(scrollOnline))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(txtMensagem, javax.swing.GroupLayout.PREFERRED_SIZE, 27, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(checkReservado)
                    .addComponent(btnEnviar, javax.swing.GroupLayout.PREFERRED_SIZE, 27, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * The first nickname opens this window's connection; a refused one may be followed by another
     * on the same connection.
     */
    private void btnConectarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnConectarActionPerformed
        // An empty nickname is ignored, but whitespace is not trimmed, so " " would still be sent.
        if (txtApelido.getText().isEmpty()) {
            return;
        }
        // Only the first click opens a socket. Later clicks reuse it, which is how a refused
        // nickname can be replaced.
        if (service == null) {
            try {
                service = new ClientService();
                socket = service.connect();
                // The listener is built here on the event thread, so this click waits for the
                // server's stream header before CONECTAR is sent.
                new Thread(new ListenerSocket(socket)).start();
            } catch (IOException ex) {
                // Resetting to null lets the next click try to connect again.
                service = null;
                Logger.getLogger(Sala.class.getName()).log(Level.SEVERE, null, ex);
                return;
            }
        }
        Mensageiro message = new Mensageiro();
        message.setAcao(Mensageiro.Acao.CONECTAR);
        message.setNome(txtApelido.getText());
        service.envia(message);
    }//GEN-LAST:event_btnConectarActionPerformed

    /**
     * To the name selected in the list, or to everyone when none is; privately only to a name.
     */
    private void btnEnviarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnEnviarActionPerformed
        if (txtMensagem.getText().isEmpty()) {
            return;
        }
        Mensageiro message = new Mensageiro();
        // Send is enabled only after acceptance, so meuNome is set by the time this runs.
        message.setNome(meuNome);
        message.setText(txtMensagem.getText());
        message.setNomeReservado(listaOnline.getSelectedValue());
        // A private message needs both the box ticked and a selected name. With the box ticked but
        // nothing selected, the message goes to everyone as ENVIAR_TODOS.
        if (checkReservado.isSelected() && message.getNomeReservado() != null) {
            message.setAcao(Mensageiro.Acao.ENVIAR_RESERVADO);
        } else {
            message.setAcao(Mensageiro.Acao.ENVIAR_TODOS);
        }
        service.envia(message);
        // The field is cleared even when the write failed.
        txtMensagem.setText("");
    }//GEN-LAST:event_btnEnviarActionPerformed

    /**
     * Only this window goes; the lobby stays.
     */
    private void formWindowClosing(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_formWindowClosing
        // A window that never connected has nothing to send and is simply disposed.
        if (service == null) {
            return;
        }
        Mensageiro message = new Mensageiro();
        message.setAcao(Mensageiro.Acao.DESCONECTAR);
        service.envia(message);
        try {
            // Once the socket is closed, the listener's blocked read fails. The listener then
            // finds the socket closed and ends without logging.
            this.service.saida.close();
            this.socket.close();
        } catch (IOException ex) {
            Logger.getLogger(Sala.class.getName()).log(Level.SEVERE, null, ex);
        }
    }//GEN-LAST:event_formWindowClosing

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton btnConectar;
    private javax.swing.JButton btnEnviar;
    private javax.swing.JCheckBox checkReservado;
    private javax.swing.JLabel lblApelido;
    public javax.swing.JLabel lblNomeSala;
    private javax.swing.JList<String> listaOnline;
    private javax.swing.JScrollPane scrollChat;
    private javax.swing.JScrollPane scrollOnline;
    private javax.swing.JTextArea textAreaChat;
    private javax.swing.JTextField txtApelido;
    private javax.swing.JTextField txtMensagem;
    // End of variables declaration//GEN-END:variables
}
