/*
 * Shows a window that lists labels, lets the user select rows by search text, and sends each
 * selected label to a local print service over HTTP. A tailer reads the application's labels file
 * into a LabelModel. The constructor only builds the window and the table, so initTailer must be
 * called for rows to arrive, as main does before showing the frame. search and reprint both act on
 * the table's selection and convert between view and model rows because the table is sortable.
 * Both report through the shared status label. printLabel throws IOException on any transport
 * failure or non-200 reply, and reprint turns that into an error status.
 */
package fr.ralvito.comdevice.swing;

import fr.ralvito.comdevice.Appli;
import fr.ralvito.comdevice.RalvitoComDevice;
import fr.ralvito.comdevice.i18n.Msg;
import fr.ralvito.comdevice.labelreprint.Label;
import fr.ralvito.comdevice.labelreprint.LabelModel;
import fr.ralvito.comdevice.labelreprint.TailerListenerReprintImpl;
import fr.ralvito.comdevice.swing.tailer.TextPaneLog;
import fr.ralvito.comdevice.utils.FileUtils;
import fr.ralvito.comdevice.utils.ParameterStringBuilder;
import fr.ralvito.comdevice.utils.Tailer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import org.apache.commons.io.input.TailerListener;
import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

public class FrameLabelReprint extends JFrame {

    private static final long serialVersionUID = 1L;
    private static final Logger LOG = Logger.getLogger("ccd");
    private static final Msg MSG = Msg.getInstance();
    final JPanel searchPane = new JPanel();
    final JPanel buttonPane = new JPanel();
    private final JTable table;
    private final LabelModel labelModel;
    private final JScrollPane scrollPane;
    final JLabel lblStatus = new JLabel();

    /**
     * Shared frame handed out by getInstance; main builds its own frame instead and never sets
     * this field.
     */
    private static FrameLabelReprint instance;

    /**
     * Icons are looked up with absolute resource paths, so the class used to resolve them does not
     * change which file is found.
     */
    private static final ImageIcon iconInfo = new ImageIcon(TextPaneLog.class.getResource("/images/info.png"));
    private static final ImageIcon iconCheck = new ImageIcon(TextPaneLog.class.getResource("/images/check.png"));
    private static final ImageIcon iconPrinter = new ImageIcon(TextPaneLog.class.getResource("/images/printer.png"));
    private static final ImageIcon iconSearch = new ImageIcon(TextPaneLog.class.getResource("/images/search.png"));
    private static final ImageIcon iconError = new ImageIcon(TextPaneLog.class.getResource("/images/error.png"));

    private static final long LOG_MAXSIZE = Long.MAX_VALUE;
    private static final int MARGIN = 5;

    /**
     * Creates the shared frame on first call and returns that same frame afterwards; it does not
     * call initTailer, so the caller must start the tailer itself.
     */
    public static FrameLabelReprint getInstance() {
        if (instance == null) {
            instance = new FrameLabelReprint();
        }
        return instance;
    }

    /**
     * Launch the application.
     */
    public static void main(String[] args) {
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                try {
                    FrameLabelReprint frame = new FrameLabelReprint();
                    frame.initTailer();
                    frame.setVisible(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public FrameLabelReprint() {
        // Closing disposes this window instead of exiting the JVM.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setTitle(MSG.getString("reprint.title"));
        setIconImage(Appli.getImage16());
        setSize(750, 400);
        setMaximumSize(new Dimension(800, 600));
        getContentPane().setLayout(new BorderLayout());
        searchPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
        getContentPane().add(searchPane, BorderLayout.NORTH);

        final JTextField tfSearch = new JTextField(20);
        tfSearch.setToolTipText(MSG.getString("reprint.search.tooltip"));
        // Enter in the field and the button below run the same search on the upper-cased text.
        tfSearch.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    search(tfSearch.getText().toUpperCase());
                }
            }
        });
        searchPane.add(tfSearch);

        JButton btnSearch = new JButton(MSG.getString("reprint.search.button"));
        btnSearch.setIcon(iconSearch);
        btnSearch.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                search(tfSearch.getText().toUpperCase());
            }
        });
        searchPane.add(btnSearch);
        btnSearch.setToolTipText(MSG.getString("reprint.search.tooltip"));

        table = new JTable();
        // The model receives the table before setupTable installs it as the table's model.
        labelModel = new LabelModel(table);

        scrollPane = new JScrollPane();
        getContentPane().add(scrollPane, BorderLayout.CENTER);
        scrollPane.setViewportView(table);

        getContentPane().add(buttonPane, BorderLayout.SOUTH);

        GridBagLayout gbl_buttonPane = new GridBagLayout();
        buttonPane.setLayout(gbl_buttonPane);

        GridBagConstraints gbc_lblStatus = new GridBagConstraints();
        gbc_lblStatus.anchor = GridBagConstraints.WEST;
        gbc_lblStatus.insets = new Insets(0, MARGIN, 0, MARGIN);
        gbc_lblStatus.gridx = 0;
        gbc_lblStatus.gridy = 0;
        gbc_lblStatus.fill = GridBagConstraints.BOTH;
        // The status label takes all spare width, which keeps the reprint button pushed to the
        // right edge.
        gbc_lblStatus.weightx = 1;
        buttonPane.add(lblStatus, gbc_lblStatus);

        JButton button = new JButton(MSG.getString("reprint.button"));
        button.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                reprint();
            }
        });
        button.setIcon(iconPrinter);
        GridBagConstraints gbc_button = new GridBagConstraints();
        gbc_button.insets = new Insets(MARGIN, MARGIN, MARGIN, MARGIN);
        gbc_button.gridx = 1;
        gbc_button.gridy = 0;
        buttonPane.add(button, gbc_button);

        setupTable();

    }

    private void setupTable() {
        // Enabling the row sorter is why search and reprint must convert between view and model
        // row indexes.
        table.setAutoCreateRowSorter(true);
        table.setModel(labelModel);

        // One preferred width per column, indexed by column position, so the model must expose at
        // most four columns.
        int headerWidth[] = { 300, 300, 500, 100 };
        TableColumn column = null;
        for (int i = 0; i < table.getColumnModel().getColumnCount(); i++) {
            column = table.getColumnModel().getColumn(i);
            column.setPreferredWidth(headerWidth[i]);
            Class<?> columnClass = table.getColumnClass(i);
            // Clearing the default editor registered for each column's class keeps those cells
            // from being edited in place.
            table.setDefaultEditor(columnClass, null);
        }

        table.updateUI();

        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // Runs on every selection change, including those made by search and by reprint,
                // so the text always shows the current count; three selected rows format the
                // message with 3.
                int selectedRows = table.getSelectedRowCount();
                if (selectedRows == 0) {
                    lblStatus.setIcon(iconInfo);
                    lblStatus.setText(MSG.getString("reprint.select"));
                } else {
                    lblStatus.setIcon(iconInfo);
                    MessageFormat messageFormat = new MessageFormat(MSG.getString("reprint.selectedlabels"));
                    lblStatus.setText(messageFormat.format(new Object[]{selectedRows}));
                }
            }
        });


        TableCellRenderer tableCellRenderer = new DefaultTableCellRenderer() {

            private static final long serialVersionUID = 1L;
            final SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy HH:mm:ss");

            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                if (value instanceof Date) {
                    value = sdf.format(value);
                }
                return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            }
        };

        // Only the first column gets this date renderer; the other columns keep their default
        // renderer.
        table.getColumnModel().getColumn(0).setCellRenderer(tableCellRenderer);
        // Initial status, shown before any selection event has fired.
        lblStatus.setIcon(iconInfo);
        lblStatus.setText(MSG.getString("reprint.select"));
    }

    public void initTailer() {
        // The listener receives what the tailer reads and adds labels to the same model the table
        // shows.
        TailerListener tailerListener = new TailerListenerReprintImpl(labelModel);
        File logFile = FileUtils.getApplicationLabelsFile();
        // Each call builds another Tailer on the labels file and calls execute on it.
        Tailer tailer = new Tailer(logFile, tailerListener, 1000, LOG_MAXSIZE, true, 5000);
        tailer.execute();
    }

    public void search(String text) {
        // Walks rows in model order and selects or deselects the matching view row. After the
        // loop, the selection holds exactly the rows whose label matches, which replaces any
        // earlier manual selection.
        for (int i = 0; i < labelModel.getLabels().size(); i++) {
            Label label = labelModel.get(i);
            // the table may be sorted: selection works on view rows
            int viewIndex = table.convertRowIndexToView(i);
            if (label.found(text)) {
                table.getSelectionModel().addSelectionInterval(viewIndex, viewIndex);
            } else {
                table.getSelectionModel().removeSelectionInterval(viewIndex, viewIndex);
            }
        }
    }

    public void reprint() {
        lblStatus.setIcon(iconPrinter);
        lblStatus.setText(MSG.getString("reprint.processing"));

        try {
            // Selected rows are captured once as view indexes; deselecting inside the loop changes
            // only the selection, not row order, so these indexes stay valid.
            int indexes[] = table.getSelectedRows();
            for (int i = 0; i < indexes.length; i++) {
                // Each label is sent synchronously on the calling thread, so one label can wait up
                // to the connect and read timeouts in printLabel before the next one starts.
                printLabel(labelModel.get(table.convertRowIndexToModel(indexes[i])));
                // A row is deselected as soon as its label is accepted. If a later label fails,
                // the rows still selected are the ones not yet reprinted, so a second click
                // retries only those.
                table.getSelectionModel().removeSelectionInterval(indexes[i], indexes[i]);
            }
            lblStatus.setIcon(iconCheck);
            MessageFormat messageFormat = new MessageFormat(MSG.getString("reprint.reprintedlabels"));
            // Reached only when every selected label was accepted by the print service.
            lblStatus.setText(messageFormat.format(new Object[]{indexes.length}));

        } catch (IOException exc) {
            // The loop stops at the failing label; labels before it were already sent and
            // deselected.
            LOG.error("reprint label", exc);
            lblStatus.setIcon(iconError);
            lblStatus.setText(MSG.getString("reprint.error"));
        }

    }

    void printLabel(Label label) throws IOException {
        // The print service is reached on the local machine at the port held in
        // RalvitoComDevice.PORTJETTYSERVER.
        URL url = new URL("http://127.0.0.1:" + RalvitoComDevice.PORTJETTYSERVER + "/printer-server/PrinterServer");
        HttpURLConnection con = (HttpURLConnection) url.openConnection();
        con.setRequestMethod("POST");

        Map<String, String> parameters = new HashMap<String, String>();

        // A blank port prints by printer name, with a job name made of the message prefix and the
        // label's lt value. Otherwise the printer value is sent as the network address together
        // with the port. For example, a port of "9100" selects printZPLWithLanPrinterOnPrinter.
        if (StringUtils.isBlank(label.getPort())) {
            parameters.put("method", "printZPLWithJobNameOnPrinter");
            parameters.put("printerName", label.getImprimante());
            parameters.put("jobName", MSG.getString("reprint.prefix_jobname") + label.getLt());
        } else {
            parameters.put("method", "printZPLWithLanPrinterOnPrinter");
            parameters.put("ipPrinter", label.getImprimante());
            parameters.put("portPrinter", label.getPort());
        }
        // The ZPL content is sent in both cases under the same parameter name.
        parameters.put("fluxZPL", label.getFlux());

        // Both timeouts are in milliseconds; a connect or read taking longer than five seconds
        // raises an IOException that reaches reprint.
        con.setConnectTimeout(5000);
        con.setReadTimeout(5000);

        // Send post request
        con.setDoOutput(true);
        try {
            // writeBytes keeps only the low byte of each char of the parameter string, and the
            // stream is closed before the response is read.
            try (DataOutputStream out = new DataOutputStream(con.getOutputStream())) {
                out.writeBytes(ParameterStringBuilder.getParamsString(parameters));
                out.flush();
            }

            // getResponseCode waits for the reply. A status other than 200 fails the reprint.
            int status = con.getResponseCode();
            if (status != 200) {
                throw new IOException("Reprint label " + label.getLt() + " returns wrong status code=" + status);
            }
        } finally {
            // Disconnecting in finally releases the connection whether the request succeeded,
            // returned a bad status or threw.
            con.disconnect();
        }
    }

}
