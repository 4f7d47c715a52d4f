/*
 * Shows one chat room as a compact row with its name, an online count out of 40 and an Enter
 * button, and keeps a socket to the server so the count stays current. conectar opens the
 * connection through ClientService, starts a ListenerSocket thread that reads Mensageiro objects,
 * and sends a list-window connect request. USUARIOS_ONLINE messages are applied to the label on
 * the event thread. atualizar sends a list-window disconnect on the current connection and then
 * opens a new one. Enter decides from the stored count whether to show the room-full dialog or
 * open a Sala window, and closing the frame sends DESCONECTAR and exits the process. conectar must
 * run before desconectar, atualizar or closing the frame, because those use the message and
 * service it creates.
 */
package QuateRa;

import java.awt.Color;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultListModel;

public class ListaOnline extends javax.swing.JInternalFrame {

    /**
     * Socket returned by the latest conectar; null before the first call or after a failed
     * connect. Each ListenerSocket keeps its own reference, so replacing this field does not stop
     * a reader that is already running.
     */
    private Socket socket;
    /**
     * One Mensageiro reused for every request from this frame. desconectar and the closing handler
     * only change its action before sending it again.
     */
    private Mensageiro message;
    /**
     * ClientService of the latest conectar; every request from this frame goes out through its
     * output stream.
     */
    private ClientService service;
    /**
     * Text of the last ENVIAR_RESERVADO message, written by the reader thread.
     */
    private String fraseRecebida;

    /**
     * Number of online users other than the one named in the last USUARIOS_ONLINE message, or 0
     * until one arrives. Written on the event thread and read by the Enter handler, which also
     * runs there.
     */
    private int quantidadeUsuariosOnline;
    /**
     * String form of the whole online set, taken before the message's own name is removed.
     */
    private String nomesUsuariosOnline;
    /**
     * Replaced by a new one-entry model on every online-list update.
     */
    private DefaultListModel model;

    private final String guardaMeuIdioma = "English";

    /**
     * Server host, read from the QuateRa.ip system property, with a fixed fallback when the
     * property is not set.
     */
    private String ip = System.getProperty("QuateRa.ip", "203.0.113.10");
    /**
     * Port from the last conectar call, 0 until then. atualizar and the Sala window opened by
     * Enter reuse it.
     */
    private int porta;

    /**
     * Creates the frame without a connection; nothing is read or sent until conectar is called.
     */
    public ListaOnline() {
        ((javax.swing.plaf.basic.BasicInternalFrameUI) this.getUI()).setNorthPane(null);
        this.setBackground(new Color(255, 255, 255));
        this.setResizable(false);
        this.setSize(260, 82);
        initComponents();
    }

    /**
     * Reads server messages on its own thread and dispatches on the action. The online-list update
     * runs on the event thread.
     */
    private class ListenerSocket implements Runnable {

        /**
         * Null when the constructor failed, which run checks before reading.
         */
        private ObjectInputStream entrada;
        /**
         * The socket this reader was built with; it is closed here on DESCONECTAR_JANELA_LISTA,
         * independently of the frame's socket field.
         */
        private Socket socket;

        /**
         * Runs on the thread that calls conectar, not on the reader thread. The ObjectInputStream
         * constructor blocks until the server's stream header arrives; ClientService.connect has
         * already created its ObjectOutputStream, so this side's header is already sent while this
         * one waits.
         */
        private ListenerSocket(Socket socket) {
            this.socket = socket;
            try {
                this.entrada = new ObjectInputStream(socket.getInputStream());
                // The filter is installed before the first readObject, as the stream requires.
                // Only classes in QuateRa, java.lang and java.util pass. Anything else is
                // rejected with InvalidClassException, which lands in the IOException branch of
                // run.
                this.entrada.setObjectInputFilter(
                        ObjectInputFilter.Config.createFilter("QuateRa.*;java.lang.*;java.util.*;!*"));
            } catch (IOException ex) {
                Logger.getLogger(Sala.class.getName()).log(Level.SEVERE, null, ex);
            }
        }

        @Override
        public void run() {
            if (this.entrada == null) {
                // The constructor could not read the server's stream header and logged why.
                servidorOfflineDialogo();
                return;
            }
            Mensageiro message = null;
            try {
                // The loop ends normally on a null object or on DESCONECTAR_JANELA_LISTA.
                // Otherwise it runs until a read throws.
                while ((message = (Mensageiro) this.entrada.readObject()) != null) {
                    // Actions not matched below, such as CONECTAR, DESCONECTAR or ENVIAR_TODOS,
                    // are read and ignored.
                    Mensageiro.Acao action = message.getAcao();

                    if (action.equals(Mensageiro.Acao.CONECTAR_JANELA_LISTA)) {
                        // Runs on this reader thread, not on the event thread.
                        conectado(message);

                    } else if (action.equals(Mensageiro.Acao.DESCONECTAR_JANELA_LISTA)) {
                        // This listener's own socket; conectar may already hold a new one. The
                        // loop ends here, without the offline dialog.
                        socket.close();
                        break;

                    } else if (action.equals(Mensageiro.Acao.ENVIAR_RESERVADO)) {
                        // Runs on this reader thread; the text is kept in fraseRecebida and
                        // printed.
                        recebeMensagem(message);

                    } else if (action.equals(Mensageiro.Acao.USUARIOS_ONLINE)) {
                        // Copied into an effectively final local because the lambda cannot capture
                        // message, which is reassigned on every iteration.
                        Mensageiro lista = message;
                        // The update changes Swing components, so it is queued on the event
                        // thread; its return value is discarded.
                        java.awt.EventQueue.invokeLater(() -> atualizarUsuariosOnline(lista));
                    }
                }
            } catch (IOException ex) {
                // Any read failure, such as the connection dropping, shows the offline dialog and
                // ends this thread.
                servidorOfflineDialogo();
                Logger.getLogger(Sala.class.getName()).log(Level.SEVERE, null, ex);
            } catch (ClassNotFoundException ex) {
                // An unknown class ends this thread with only a log entry; no dialog is shown.
                Logger.getLogger(Sala.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Holds the write side of one connection. Each conectar makes a fresh instance, so the
     * previous one's stream is no longer reachable through the frame.
     */
    private class ClientService {

        private Socket socket;
        /**
         * Null until connect manages to create it; envia sends nothing while it is null.
         */
        private ObjectOutputStream saida;

        /**
         * Opens the socket and wraps its output in an ObjectOutputStream, which writes the
         * serialization header at once. Returns null if the socket could not be created; if only
         * the stream fails, the socket is still returned while saida stays null.
         */
        private Socket connect() {

            try {
                this.socket = new Socket(ip, porta);
                this.saida = new ObjectOutputStream(this.socket.getOutputStream());
            } catch (UnknownHostException ex) {
                // UnknownHostException is a subclass of IOException, so it has to be caught first;
                // this path only logs and shows no dialog.
                Logger.getLogger(ClientService.class.getName()).log(Level.SEVERE, null, ex);
            } catch (IOException ex) {
                // Any other connection failure, such as a refused connection or a failed stream,
                // shows the offline dialog.
                servidorOfflineDialogo();
            }

            return this.socket;
        }

        /**
         * Write failures are only logged, and the caller is not told the message was lost. With no
         * connection nothing is sent; connect has already shown the offline dialog.
         */
        private void envia(Mensageiro message) {
            if (this.saida == null) {
                return;
            }
            try {
                // The same message object is written again; without the reset the peer would
                // read a back-reference to its first state.
                this.saida.reset();
                this.saida.writeObject(message);
            } catch (IOException ex) {
                Logger.getLogger(ClientService.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }
    
    private void conectado(Mensageiro message) {
        if (message.getTexto().equals("NO")) {
            return;
        }
    }

    /**
     * Runs on the event thread. getSetOnline returns the message's own set, so names and the later
     * getSetOnline calls share it, and remove changes it in place. Example: with the set holding
     * ana, bia and eu and nome eu, nomesUsuariosOnline gets the string of all three names, the
     * count becomes 2, and both the label and the single list entry read 2/40.
     */
    private String atualizarUsuariosOnline(Mensageiro message) {
        Set<String> names = message.getSetOnline();
        // Taken before the removal, so it still includes the message's own name.
        nomesUsuariosOnline = message.getSetOnline().toString();
        // Leaves the set unchanged when the name is not in it.
        names.remove(message.getNome());
        // Counted after the removal, so the message's own name is not included.
        quantidadeUsuariosOnline = message.getSetOnline().size();
        // The list is hidden, so labelOnline is what the user sees; the model only mirrors the
        // same text.
        model = new DefaultListModel();
        model.addElement(quantidadeUsuariosOnline + "/40");
        listaOnline.setModel(model);
        labelOnline.setText(quantidadeUsuariosOnline + "/40");
        // Returns the set after the removal; the caller in run ignores it.
        return message.getSetOnline().toString();
    }
    
    private void recebeMensagem(Mensageiro message){
        fraseRecebida = message.getTexto();
        System.out.println(fraseRecebida);
    }

    /**
     * Opens a new connection on each call and replaces socket, service and message. A previous
     * reader keeps reading its own socket until it reads DESCONECTAR_JANELA_LISTA or a read fails.
     */
    void conectar(int portaConectar, String labelLista) {
        // connect reads this field, so it has to be set before the socket is opened.
        this.porta = portaConectar;
        this.lblNomeSala.setText(labelLista);
        message = new Mensageiro();
        message.setAcao(Mensageiro.Acao.CONECTAR_JANELA_LISTA);
        service = new ClientService();
        socket = service.connect();
        // connect has shown the offline dialog; there is no socket to read or write.
        if (socket == null) {
            return;
        }
        // ListenerSocket's constructor runs here on the calling thread and waits for the server's
        // stream header before the reader thread starts; only after that is the request written.
        new Thread(new ListenerSocket(socket)).start();
        // Sends the CONECTAR_JANELA_LISTA request built above.
        service.envia(message);
    }

    /**
     * Requires a prior conectar, since message and service are null until then. Changes the shared
     * message's action and sends it on the current connection; the reader for that connection
     * closes its socket when it reads DESCONECTAR_JANELA_LISTA.
     */
    void desconectar() {
        message.setAcao(Mensageiro.Acao.DESCONECTAR_JANELA_LISTA);
        service.envia(message);
    }

    /**
     * The disconnect goes out on the old connection before conectar replaces service and socket,
     * so it reaches the connection it is meant to end.
     */
    void atualizar() {
        desconectar();
        // The current label text is passed back so the room name survives the reconnect.
        conectar(porta, this.lblNomeSala.getText());
    }

    /**
     * Called from connect and from the reader thread after a read failure. The dialog has no title
     * bar, and its Ok button exits the program.
     */
    private void servidorOfflineDialogo() {
        servidorOfflineDialogo.setSize(323, 128);
        servidorOfflineDialogo.setLocationRelativeTo(null);
        servidorOfflineDialogo.setVisible(true);
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        listaOnline = new javax.swing.JList<>();
        salaCheiaDialogo = new javax.swing.JDialog();
        containerSalaCheia = new javax.swing.JPanel();
        btnSalaCheiaFechar = new javax.swing.JButton();
        labelSalaCheia = new javax.swing.JLabel();
        servidorOfflineDialogo = new javax.swing.JDialog();
        containerOfflineDialogo = new javax.swing.JPanel();
        btnServidorOfflineCloseAll = new javax.swing.JButton();
        scrollServidorOfflineDialogo = new javax.swing.JScrollPane();
        textAreaOfflineDialogo = new javax.swing.JTextArea();
        labelOnline = new javax.swing.JLabel();
        btnEntrar = new javax.swing.JButton();
        lblNomeSala = new javax.swing.JLabel();

        // Hidden; the count shows in labelOnline, and this list only receives the same text
        // through its model.
        listaOnline.setVisible(false);
        listaOnline.setFont(new java.awt.Font("Tahoma", 0, 14)); // NOI18N
        listaOnline.setModel(new javax.swing.AbstractListModel() {
            // Initial placeholder content, replaced by atualizarUsuariosOnline on the first
            // online-list update.
            String[] strings = { "0/60" };
            public int getSize() { return strings.length; }
            public Object getElementAt(int i) { return strings[i]; }
        });
        listaOnline.setFocusable(false);

        // A disposed dialog can be made visible again, so the next full-room click can show it
        // once more.
        salaCheiaDialogo.setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        salaCheiaDialogo.setTitle("Sala cheia :(");
        salaCheiaDialogo.setResizable(false);

        containerSalaCheia.setBackground(new java.awt.Color(255, 255, 255));
        containerSalaCheia.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0), 3));

        btnSalaCheiaFechar.setBackground(new java.awt.Color(0, 40, 255));
        btnSalaCheiaFechar.setFont(new java.awt.Font("Segoe UI", 0, 14)); // NOI18N
        btnSalaCheiaFechar.setForeground(new java.awt.Color(255, 255, 255));
        btnSalaCheiaFechar.setText("Ok");
        btnSalaCheiaFechar.setBorder(null);
        btnSalaCheiaFechar.setFocusable(false);
        btnSalaCheiaFechar.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                btnSalaCheiaFecharMouseEntered(evt);
            }
            public void mouseExited(java.awt.event.MouseEvent evt) {
                btnSalaCheiaFecharMouseExited(evt);
            }
        });
        btnSalaCheiaFechar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnSalaCheiaFecharActionPerformed(evt);
            }
        });

        labelSalaCheia.setBackground(new java.awt.Color(255, 255, 255));
        labelSalaCheia.setFont(new java.awt.Font("Segoe UI", 0, 14)); // NOI18N
        labelSalaCheia.setText("Room full");

        javax.swing.GroupLayout containerSalaCheiaLayout = new javax.swing.GroupLayout(containerSalaCheia);
        containerSalaCheia.setLayout(containerSalaCheiaLayout);
        containerSalaCheiaLayout.setHorizontalGroup(
            containerSalaCheiaLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(containerSalaCheiaLayout.createSequentialGroup()
                .addGroup(containerSalaCheiaLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(containerSalaCheiaLayout.createSequentialGroup()
                        .addGap(35, 35, 35)
                        .addComponent(btnSalaCheiaFechar, javax.swing.GroupLayout.PREFERRED_SIZE, 93, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addGroup(containerSalaCheiaLayout.createSequentialGroup()
                        .addGap(49, 49, 49)
                        .addComponent(labelSalaCheia, javax.swing.GroupLayout.PREFERRED_SIZE, 68, javax.swing.GroupLayout.PREFERRED_SIZE)))
                .addContainerGap(38, Short.MAX_VALUE))
        );
        containerSalaCheiaLayout.setVerticalGroup(
            containerSalaCheiaLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, containerSalaCheiaLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(labelSalaCheia, javax.swing.GroupLayout.PREFERRED_SIZE, 22, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(btnSalaCheiaFechar, javax.swing.GroupLayout.PREFERRED_SIZE, 27, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        javax.swing.GroupLayout salaCheiaDialogoLayout = new javax.swing.GroupLayout(salaCheiaDialogo.getContentPane());
        salaCheiaDialogo.getContentPane().setLayout(salaCheiaDialogoLayout);
        salaCheiaDialogoLayout.setHorizontalGroup(
            salaCheiaDialogoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(containerSalaCheia, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        salaCheiaDialogoLayout.setVerticalGroup(
            salaCheiaDialogoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(containerSalaCheia, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );

        servidorOfflineDialogo.setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        servidorOfflineDialogo.setTitle("!");
        // Kept above other windows and shown without a title bar, so the Ok button is its visible
        // way to close.
        servidorOfflineDialogo.setAlwaysOnTop(true);
        servidorOfflineDialogo.setUndecorated(true);
        servidorOfflineDialogo.setResizable(false);

        containerOfflineDialogo.setBackground(new java.awt.Color(255, 255, 255));
        containerOfflineDialogo.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0), 3));

        btnServidorOfflineCloseAll.setBackground(new java.awt.Color(0, 40, 255));
        btnServidorOfflineCloseAll.setFont(new java.awt.Font("Segoe UI", 0, 14)); // NOI18N
        btnServidorOfflineCloseAll.setForeground(new java.awt.Color(255, 255, 255));
        btnServidorOfflineCloseAll.setText("Ok");
        btnServidorOfflineCloseAll.setBorder(null);
        btnServidorOfflineCloseAll.setFocusable(false);
        btnServidorOfflineCloseAll.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                btnServidorOfflineCloseAllMouseEntered(evt);
            }
            public void mouseExited(java.awt.event.MouseEvent evt) {
                btnServidorOfflineCloseAllMouseExited(evt);
            }
        });
        btnServidorOfflineCloseAll.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnServidorOfflineCloseAllActionPerformed(evt);
            }
        });

        scrollServidorOfflineDialogo.setBorder(null);
        scrollServidorOfflineDialogo.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        scrollServidorOfflineDialogo.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);

        textAreaOfflineDialogo.setEditable(false);
        textAreaOfflineDialogo.setColumns(20);
        textAreaOfflineDialogo.setFont(new java.awt.Font("Segoe UI", 1, 12)); // NOI18N
        textAreaOfflineDialogo.setLineWrap(true);
        textAreaOfflineDialogo.setRows(5);
        textAreaOfflineDialogo.setText("Failed to connect, restart the program or try to reconnect in a few hours, we're sorry for the inconvenience.\n");
        textAreaOfflineDialogo.setWrapStyleWord(true);
        textAreaOfflineDialogo.setBorder(null);
        scrollServidorOfflineDialogo.setViewportView(textAreaOfflineDialogo);

        javax.swing.GroupLayout containerOfflineDialogoLayout = new javax.swing.GroupLayout(containerOfflineDialogo);
        containerOfflineDialogo.setLayout(containerOfflineDialogoLayout);
        containerOfflineDialogoLayout.setHorizontalGroup(
            containerOfflineDialogoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(containerOfflineDialogoLayout.createSequentialGroup()
                .addGroup(containerOfflineDialogoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(containerOfflineDialogoLayout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(scrollServidorOfflineDialogo, javax.swing.GroupLayout.PREFERRED_SIZE, 297, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addGroup(containerOfflineDialogoLayout.createSequentialGroup()
                        .addGap(112, 112, 112)
                        .addComponent(btnServidorOfflineCloseAll, javax.swing.GroupLayout.PREFERRED_SIZE, 93, javax.swing.GroupLayout.PREFERRED_SIZE)))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        containerOfflineDialogoLayout.setVerticalGroup(
            containerOfflineDialogoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, containerOfflineDialogoLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(scrollServidorOfflineDialogo, javax.swing.GroupLayout.PREFERRED_SIZE, 67, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(btnServidorOfflineCloseAll, javax.swing.GroupLayout.PREFERRED_SIZE, 27, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        javax.swing.GroupLayout servidorOfflineDialogoLayout = new javax.swing.GroupLayout(servidorOfflineDialogo.getContentPane());
        servidorOfflineDialogo.getContentPane().setLayout(servidorOfflineDialogoLayout);
        servidorOfflineDialogoLayout.setHorizontalGroup(
            servidorOfflineDialogoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(containerOfflineDialogo, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        servidorOfflineDialogoLayout.setVerticalGroup(
            servidorOfflineDialogoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(containerOfflineDialogo, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
        );

        setBackground(new java.awt.Color(255, 255, 255));
        setBorder(null);
        setTitle("Sala 1");
        setFocusable(false);
        // Only the closing event is handled; the other frame events are left empty.
        addInternalFrameListener(new javax.swing.event.InternalFrameListener() {
            public void internalFrameOpened(javax.swing.event.InternalFrameEvent evt) {
            }
            public void internalFrameClosing(javax.swing.event.InternalFrameEvent evt) {
                formInternalFrameClosing(evt);
            }
            public void internalFrameClosed(javax.swing.event.InternalFrameEvent evt) {
            }
            public void internalFrameIconified(javax.swing.event.InternalFrameEvent evt) {
            }
            public void internalFrameDeiconified(javax.swing.event.InternalFrameEvent evt) {
            }
            public void internalFrameActivated(javax.swing.event.InternalFrameEvent evt) {
            }
            public void internalFrameDeactivated(javax.swing.event.InternalFrameEvent evt) {
            }
        });

        labelOnline.setFont(new java.awt.Font("Segoe UI", 1, 12)); // NOI18N

        btnEntrar.setBackground(new java.awt.Color(0, 40, 255));
        btnEntrar.setFont(new java.awt.Font("Segoe UI", 0, 14)); // NOI18N
        btnEntrar.setForeground(new java.awt.Color(255, 255, 255));
        btnEntrar.setText("Enter");
        btnEntrar.setBorder(null);
        btnEntrar.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        btnEntrar.setFocusable(false);
        btnEntrar.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                btnEntrarMouseEntered(evt);
            }
            public void mouseExited(java.awt.event.MouseEvent evt) {
                btnEntrarMouseExited(evt);
            }
        });
        btnEntrar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnEntrarActionPerformed(evt);
            }
        });

        lblNomeSala.setFont(new java.awt.Font("Segoe UI", 0, 13)); // NOI18N
        // Default room name, replaced by the label that conectar receives.
        lblNomeSala.setText("Travels 1");

        // Room name, Enter button and count sit in one row, with a gap before the count that can
        // stretch.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(lblNomeSala, javax.swing.GroupLayout.PREFERRED_SIZE, 194, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(btnEntrar, javax.swing.GroupLayout.PREFERRED_SIZE, 75, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 29, Short.MAX_VALUE)
                .addComponent(labelOnline, javax.swing.GroupLayout.PREFERRED_SIZE, 44, javax.swing.GroupLayout.PREFERRED_SIZE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(labelOnline, javax.swing.GroupLayout.PREFERRED_SIZE, 21, javax.swing.GroupLayout.PREFERRED_SIZE)
            .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                .addComponent(btnEntrar)
                .addComponent(lblNomeSala, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // pack sizes the frame to the layout's preferred sizes.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void btnEntrarMouseEntered(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_btnEntrarMouseEntered
        // Hover color; mouseExited restores the normal blue.
        btnEntrar.setBackground(new Color(11, 181, 255));
    }//GEN-LAST:event_btnEntrarMouseEntered

    private void btnEntrarMouseExited(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_btnEntrarMouseExited
        btnEntrar.setBackground(new Color(0, 40, 255));
    }//GEN-LAST:event_btnEntrarMouseExited

    /**
     * Reconnects first, then decides from the stored count. That count is the one from the last
     * update already applied on the event thread, because the refresh triggered by this atualizar
     * is queued behind this handler. With 41 other users online the room-full dialog opens; with
     * 40 or fewer a Sala window opens.
     */
    private void btnEntrarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnEntrarActionPerformed
        atualizar();
        if (quantidadeUsuariosOnline > 40) {
            salaCheiaDialogo.setSize(200, 200);
            salaCheiaDialogo.setLocationRelativeTo(null);
            salaCheiaDialogo.setVisible(true);
        } else {
            // The new room window gets this frame's port and English message texts, and its room
            // label shows this frame's name after the "Room: " prefix.
            Sala sala = new Sala();
            sala.porta = porta;
            sala.guardaMeuIdioma = "English";
            sala.tratamentoDeMensagemDizTodos2 = " speaks for all";
            sala.tratamentoDeMensagemDizPara2 = " speak to";
            sala.tratamentoDeMensagemDizReservadamente2 = " speak privately to you";
            sala.tratamentoDeMensagemDizReservadamente3 = " speak privately to";
            sala.tratamentoDeMensagemDizTodosSaiu2 = " Offline!";
            sala.tratamentoDeMensagemDizTodosEntrou2 = " Online!";
            sala.lblNomeSala.setText("Room: " + this.lblNomeSala.getText());
            sala.setVisible(true);
        }
    }//GEN-LAST:event_btnEntrarActionPerformed

    private void btnSalaCheiaFecharMouseEntered(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_btnSalaCheiaFecharMouseEntered
        btnSalaCheiaFechar.setBackground(new Color(11, 181, 255));
    }//GEN-LAST:event_btnSalaCheiaFecharMouseEntered

    private void btnSalaCheiaFecharMouseExited(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_btnSalaCheiaFecharMouseExited
        btnSalaCheiaFechar.setBackground(new Color(0, 40, 255));
    }//GEN-LAST:event_btnSalaCheiaFecharMouseExited

    private void btnSalaCheiaFecharActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnSalaCheiaFecharActionPerformed
        // Hides and frees the dialog; the next full-room click can show it again.
        salaCheiaDialogo.dispose();
    }//GEN-LAST:event_btnSalaCheiaFecharActionPerformed

    /**
     * Sends a full DESCONECTAR rather than the list-window action, then closes the output stream
     * before the socket so any buffered data is flushed, and exits the program, which also ends
     * the reader thread. Requires a prior conectar, since message and service are used here
     * without a check.
     */
    private void formInternalFrameClosing(javax.swing.event.InternalFrameEvent evt) {//GEN-FIRST:event_formInternalFrameClosing
        this.message.setAcao(Mensageiro.Acao.DESCONECTAR);

        this.service.envia(message);
        try {
            // Null when connect could not create the socket; then no stream or socket is closed
            // before the exit.
            if (this.socket != null) {
                this.service.saida.close();
                this.socket.close();
            }
        } catch (IOException ex) {
            Logger.getLogger(Sala.class.getName()).log(Level.SEVERE, null, ex);
        }
        System.exit(0);
    }//GEN-LAST:event_formInternalFrameClosing

    private void btnServidorOfflineCloseAllMouseEntered(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_btnServidorOfflineCloseAllMouseEntered
        btnServidorOfflineCloseAll.setBackground(new Color(11, 181, 255));
    }//GEN-LAST:event_btnServidorOfflineCloseAllMouseEntered

    private void btnServidorOfflineCloseAllMouseExited(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_btnServidorOfflineCloseAllMouseExited
        btnServidorOfflineCloseAll.setBackground(new Color(0, 40, 255));
    }//GEN-LAST:event_btnServidorOfflineCloseAllMouseExited

    private void btnServidorOfflineCloseAllActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnServidorOfflineCloseAllActionPerformed
        // Exits the whole program from the offline dialog.
        System.exit(0);
    }//GEN-LAST:event_btnServidorOfflineCloseAllActionPerformed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    public javax.swing.JButton btnEntrar;
    private javax.swing.JButton btnSalaCheiaFechar;
    private javax.swing.JButton btnServidorOfflineCloseAll;
    private javax.swing.JPanel containerOfflineDialogo;
    private javax.swing.JPanel containerSalaCheia;
    private javax.swing.JLabel labelOnline;
    private javax.swing.JLabel labelSalaCheia;
    public javax.swing.JLabel lblNomeSala;
    public javax.swing.JList listaOnline;
    private javax.swing.JDialog salaCheiaDialogo;
    private javax.swing.JScrollPane scrollServidorOfflineDialogo;
    private javax.swing.JDialog servidorOfflineDialogo;
    private javax.swing.JTextArea textAreaOfflineDialogo;
    // End of variables declaration//GEN-END:variables
}
