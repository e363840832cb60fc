/*
 * Table of servers backed by ServerTableModel. The model's list is replaced as a whole when a list
 * is downloaded and again when the response times arrive. Each cell is built from an SshServer on
 * demand, and one flag icon is kept per country. A double click maps the view row back to the
 * model row and asks the mediator to connect to that server.
 */
package mainGui;

import Converters.FlagValueConverter;

import Server.ServersList;
import Server.SshServer;

import Web.IProxyListObserver;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

/**
 * The server rows: flag, country, proxy address and response time. Double-clicking a row connects
 * to its server.
 */
public class ServerListGui extends JTable implements IProxyListObserver {

	private final ServerTableModel model = new ServerTableModel();
	private final GuiMediator mediator;

	public ServerListGui(GuiMediator m) {
		mediator = m;
		setModel(model);
		setRowHeight(22);
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		setFillsViewportHeight(true);
		getColumnModel().getColumn(0).setMaxWidth(30);
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) {
					int row = rowAtPoint(e.getPoint());
					// convertRowIndexToModel keeps the right server when a row sorter reorders the
					// view; without a sorter it returns the row unchanged.
					if (row >= 0)
						mediator.connect(model.servers.get(convertRowIndexToModel(row)));
				}
			}
		});
	}

	@Override
	public void OnProxyListDowloaded(ServersList sl) {
		model.servers = sl.getServers();
		model.fireTableDataChanged();
	}

	@Override
	public void OnListDownFailed() {
	}

	/**
	 * The response times are measured: the rows show them.
	 */
	public void OnPingMeassured(ServersList sl) {
		model.servers = sl.getServers();
		model.fireTableDataChanged();
	}

	static class ServerTableModel extends AbstractTableModel {

		static final String[] COLUMNS = { "", "Country", "Proxy IP", "Response time" };

		ArrayList<SshServer> servers = new ArrayList<SshServer>();
		/**
		 * Cache keyed by country code, so each flag image is loaded once however many rows share
		 * that country; it is never cleared.
		 */
		private final HashMap<String, Icon> flags = new HashMap<String, Icon>();

		@Override
		public int getRowCount() {
			return servers.size();
		}

		@Override
		public int getColumnCount() {
			return COLUMNS.length;
		}

		@Override
		public String getColumnName(int column) {
			return COLUMNS[column];
		}

		@Override
		public Class<?> getColumnClass(int column) {
			return column == 0 ? Icon.class : String.class;
		}

		@Override
		public Object getValueAt(int row, int column) {
			SshServer s = servers.get(row);
			switch (column) {
			case 0:
				Icon flag = flags.get(s.getCountry());
				if (flag == null) {
					flag = new ImageIcon(FlagValueConverter.getFlagForCountry(s.getCountry()));
					flags.put(s.getCountry(), flag);
				}
				return flag;
			case 1:
				// Country code to English name; for example, "US" gives "United States".
				return new Locale("", s.getCountry()).getDisplayCountry(Locale.ENGLISH);
			case 2:
				return s.getRemoteHostIp();
			default:
				// A response of 0 or below shows "unknown"; a response of 45 shows "45 ms".
				return s.getResponse() > 0 ? s.getResponse() + " ms" : "unknown";
			}
		}
	}
}
