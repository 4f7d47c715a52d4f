package QuateRa;

/**
 * The start: the lobby window, holding one ListaOnline tile a room.
 */
public class Principal extends javax.swing.JFrame {

    /**
     * The tiles exist only after initComponents; each is then given its room's port and the name
     * its label shows, e.g. "Travels 1".
     */
    public Principal() {
        initComponents();
        listaSala1.conectar(5001, "Travels 1");
        listaSala2.conectar(5002, "Travels 2");
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        desktopPane = new javax.swing.JDesktopPane();
        listaSala1 = new ListaOnline();
        listaSala2 = new ListaOnline();

        // The close button alone does nothing here; closing is left to formWindowClosing and to
        // the tiles it calls.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setTitle("QuateRa");
        setResizable(false);
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        desktopPane.setBackground(new java.awt.Color(255, 255, 255));
        // Each tile keeps the size it packs itself to; the second stands under the first.
        desktopPane.setPreferredSize(new java.awt.Dimension(listaSala1.getWidth(), 2 * listaSala1.getHeight()));

        listaSala1.setVisible(true);
        desktopPane.add(listaSala1);
        listaSala1.setLocation(0, 0);

        listaSala2.setVisible(true);
        desktopPane.add(listaSala2);
        // Placed by the first tile's height, so the first tile must already have its size.
        listaSala2.setLocation(0, listaSala1.getHeight());

        getContentPane().add(desktopPane, java.awt.BorderLayout.CENTER);

        pack();
        setLocationRelativeTo(null);
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Each tile's own closing handler disconnects it and ends the program.
     */
    private void formWindowClosing(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_formWindowClosing
        listaSala1.doDefaultCloseAction();
        listaSala2.doDefaultCloseAction();
    }//GEN-LAST:event_formWindowClosing

    public static void main(String args[]) {
        // Swing components are built and shown on the event thread.
        java.awt.EventQueue.invokeLater(() -> new Principal().setVisible(true));
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JDesktopPane desktopPane;
    private ListaOnline listaSala1;
    private ListaOnline listaSala2;
    // End of variables declaration//GEN-END:variables
}
