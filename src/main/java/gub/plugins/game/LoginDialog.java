/*
 * Swing dialog that collects a callsign, password, real name, email, connection entry and server
 * kind. It fills these from the saved user-info properties, or from the application's global
 * properties when the account is locked. The constructor calls init, which builds the panels,
 * restores the last chosen connection and shows the dialog. actionPerformed checks the input on
 * Login, then writes the values back and saves them. The getters and mode tests let the caller
 * read the result once the dialog closes. The connection combo lists one "Online - " entry per
 * server configuration, followed by the PBEM and Offline entries.
 */
package gub.plugins.game;

import gub.GUB;
import gub.OptionsDlg;
import gub.net.ServerConfiguration;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import pd.sgbeal.ui.UIUtils;

/**
 * A Dialog for acquiring login input from the user.
 *
 * @see     java.awt.Dialog
 */
public
class LoginDialog extends JDialog implements ActionListener, ItemListener {
  /**
   * Action commands for the three buttons. They must differ from every entry of kind, because
   * actionPerformed matches radio-button commands against kind before it checks these.
   */
  static final String ACTION_CANCEL = "ACTION_CANCEL";
  static final String ACTION_LOGIN = "ACTION_LOGIN";
  static final String ACTION_PROXY = "ACTION_PROXY";

  /**
   * Prefix joined to each server name to label that server's entry in the connection combo.
   */
  static final String MODE_ONLINE = "Online - ";
  static final String MODE_ONLINE_DEMO = "Online (Demo Account) - ";

  /**
   * These labels follow the server entries, and offlineMode and pbemMode compare the selected item
   * against them.
   */
  static final String MODE_OFFLINE = "Offline";
  static final String MODE_PBEM = "Authenticated Mode";
  /**
   * Server kinds. Each one becomes a radio button labelled with " Online" appended, whose action
   * command is the bare kind.
   */
  static final String kind[] = { "SFB", "FC" };

    private JTextField usernameField;
    private JTextField realnameField;
    private JPasswordField passwordField;
    private JTextField emailField;
    private JCheckBox demoAccount;
    private JCheckBox savePassword;
    /**
     * Set only by the Cancel button, so it stays false if the dialog is closed any other way.
     */
    private boolean cancelled;
    /**
     * Connection combo: with N servers, indices 0..N-1 are the server configurations, N is PBEM
     * and N+1 is Offline.
     */
    JComboBox mode;
    private int demoSelect;
    /**
     * Stays null if the saved kind matches no entry of kind and no radio button is clicked.
     */
    private String kindOfServer;

    public
    LoginDialog(Frame frame, boolean modal ) {
      super(frame, "Login Dialog", modal);
      init();
    }

    public
    LoginDialog(Frame frame) {
        this(frame, true);
    }

    /**
     * Maps the combo index back to a server configuration, reading the server list fresh, so that
     * list must match the one init used to build the combo. With demoSelect at zero, indices N and
     * N+1 (PBEM, Offline) give null. An index between N and N+demoSelect is shifted down by N.
     */
    public ServerConfiguration getServerConfiguration(){
      List servers = GUB.getGUB().getServerConfigurations();
      if(mode.getSelectedIndex()>= servers.size()+demoSelect)
        return null;

      int selected = mode.getSelectedIndex();
      if(selected>=servers.size())
        selected -=servers.size();
      return (ServerConfiguration) servers.get(selected);
    }

    public String getUserName() { return usernameField.getText().trim(); }

    public String getRealName() { return realnameField.getText().trim(); }

    public String getPassword() { return passwordField.getText().trim(); }

    public String getEmail() { return emailField.getText().trim(); }

    public String getKindOfServer() { return kindOfServer; }

    public boolean wasCancelled() { return cancelled; }

    /**
     * These compare the selected label rather than an index, so they work however many server
     * entries come first.
     */
    public boolean offlineMode(){ return MODE_OFFLINE.equals(mode.getSelectedItem()); }
    public boolean pbemMode(){ return MODE_PBEM.equals(mode.getSelectedItem()); }

    /**
     * Demo state comes only from the checkbox and does not depend on the connection entry.
     */
    public boolean demoMode(){ return demoAccount.isSelected();}

  /**
   * The account is locked only when the global property locked_account is exactly "1". A missing
   * or any other value means unlocked.
   */
  protected boolean lockedAccount() {
    Properties gubProps = GUB.getGUB().getProperties();
    return gubProps.getProperty("locked_account","").equals("1");
  }

    /**
     * With a locked account the value comes from the global properties instead of the saved user
     * info. Returns null when the chosen source lacks the key.
     */
    protected
  String getProperty( String prop ) {
    Properties props = GUB.getDefaultUserInfoProps();
    Properties gubProps = GUB.getGUB().getProperties();
    if (lockedAccount())
        return gubProps.getProperty(prop);
    else
      return props.getProperty(prop);
  }

  /**
   * Picks its source the same way as the one-argument form, but returns notFound for a missing
   * key.
   */
  protected
  String getProperty( String prop,  String notFound) {
    Properties props = GUB.getDefaultUserInfoProps();
    Properties gubProps = GUB.getGUB().getProperties();
    if (lockedAccount())
      return gubProps.getProperty(prop,notFound);
    else
      return props.getProperty(prop,notFound);
  }

  /**
   * Both the Demo Account checkbox and the connection combo call this, including when init selects
   * them in code.
   */
  @Override
  public void itemStateChanged(ItemEvent e) {
    // password needed for all modes except demo accounts
    passwordField.setEnabled(!demoMode());
  }

    /**
     * Order matters here: listeners registered early fire on the later setSelected and
     * setSelectedIndex calls, and the final show call displays the dialog.
     */
    protected void
    init() {
  JPanel emailPanel = new JPanel();
    JPanel realnamePanel = new JPanel();
    JPanel userPanel = new JPanel();
    JPanel passwdPanel = new JPanel();
    JPanel panel = new JPanel();
    JPanel buttonPanel = new JPanel();

    Properties props = GUB.getDefaultUserInfoProps();

    // Only username and password use the lookup that checks for a locked account. Realname and
    // email always come from the user-info properties.
    String username = getProperty("username");
    String realname = props.getProperty("realname");
    int typeSelected = 0;

    getContentPane().setLayout( new BorderLayout() );
    getContentPane().add( panel, BorderLayout.NORTH );
    getContentPane().add( buttonPanel, BorderLayout.SOUTH );

    //// Add Buttons
    buttonPanel.setLayout( new BoxLayout( buttonPanel, BoxLayout.X_AXIS ) );
    buttonPanel.add( Box.createHorizontalGlue() );
    // Login is the root pane's default button, so pressing Enter in a field triggers the login
    // action.
    JButton jbtn = new JButton( "Login" );
    jbtn.setActionCommand( ACTION_LOGIN );
    jbtn.addActionListener( this );
    getRootPane().setDefaultButton( jbtn );
    buttonPanel.add( jbtn );
    buttonPanel.add( Box.createHorizontalGlue() );
    jbtn = new JButton( "Cancel" );
    jbtn.setActionCommand( ACTION_CANCEL );
    jbtn.addActionListener( this );
    buttonPanel.add( jbtn );
    buttonPanel.add( Box.createHorizontalGlue() );
    jbtn = new JButton( "Proxy" );
    jbtn.setActionCommand( ACTION_PROXY );
    jbtn.addActionListener( this );
    buttonPanel.add( jbtn );
    buttonPanel.add( Box.createHorizontalGlue() );

    userPanel.setLayout( new BoxLayout ( userPanel, BoxLayout.X_AXIS ) );
    JLabel lbl = new JLabel( "Enter your Username:" );
    JPanel lblPanel = new JPanel();
    lblPanel.setLayout(new BorderLayout());
    lblPanel.add ( lbl, BorderLayout.NORTH   );

    JPanel usernamePanel = new JPanel();
    usernamePanel.setLayout( new BoxLayout ( usernamePanel, BoxLayout.Y_AXIS));
    usernameField = new JTextField( 30 );
    usernameField.setText( username );
    // A locked account's username and password fields cannot be edited.
    usernameField.setEnabled(!lockedAccount());
    JPanel demoPanel = new JPanel(new BorderLayout());
    demoAccount = new JCheckBox( "Demo Account" );
    demoAccount.addItemListener( this );
    demoPanel.add(demoAccount, BorderLayout.WEST);
    usernamePanel.add( usernameField );
    usernamePanel.add( demoPanel );
    userPanel.add( lblPanel );
    userPanel.add( usernamePanel );

    JPanel pwdPanel = new JPanel();
    pwdPanel.setLayout( new BoxLayout ( pwdPanel, BoxLayout.Y_AXIS));
    passwdPanel.setLayout( new BoxLayout ( passwdPanel, BoxLayout.X_AXIS ) );
    lbl = new JLabel( "Enter your Password :" );
    lblPanel = new JPanel();
    lblPanel.setLayout( new BorderLayout() );
    lblPanel.add ( lbl, BorderLayout.NORTH   );
    // The password field is created before demoAccount can be selected further down, because that
    // selection fires itemStateChanged, which uses this field.
    passwordField = new JPasswordField( 30 );
    passwordField.setText(getProperty("password"));
    passwordField.setEnabled(!lockedAccount());
    JPanel savedPwdPanel = new JPanel(new BorderLayout());
    savePassword = new JCheckBox("Save Password");
    savedPwdPanel.add(savePassword, BorderLayout.WEST);
    // Save Password starts checked only when a non-empty password was stored.
    if(getProperty("password")!=null && !getProperty("password").isEmpty())
        savePassword.setSelected(true);
    pwdPanel.add(passwordField);
    pwdPanel.add(savedPwdPanel);
    passwdPanel.add( lblPanel );
    passwdPanel.add( pwdPanel );

    realnamePanel.setLayout( new BoxLayout ( realnamePanel, BoxLayout.X_AXIS));
    lbl = new JLabel( "Enter your Real Name:" );
    realnameField = new JTextField( 30 );
    realnameField.setText( realname );
    realnamePanel.add( lbl );
    realnamePanel.add( realnameField );

    emailPanel.setLayout( new BoxLayout ( emailPanel, BoxLayout.X_AXIS));
    lbl = new JLabel( "Enter your Email Address:" );
    emailField = new JTextField( 30 );
    emailField.setText( props.getProperty( "email" ) );
    emailPanel.add( lbl );
    emailPanel.add( emailField );

    JPanel offlinePanel = new JPanel();
    offlinePanel.setLayout( new BorderLayout() );
    ArrayList modes = new ArrayList();

    List servers = GUB.getGUB().getServerConfigurations();
    // Servers are added in list order, so combo index i matches server list index i.
    for(int i=0; i<servers.size(); i++){
      ServerConfiguration conf= (ServerConfiguration) servers.get(i);
      modes.add( MODE_ONLINE  + conf.getName());
    }

    // With no stored username, Demo Account is checked and the combo stays on entry 0.
    if( "".equals( username ) || username == null ){
      demoAccount.setSelected(true);
    } else {
      // Integer.valueOf throws NumberFormatException on a non-numeric value. With N servers the
      // type value uses 0..N-1 for servers, N..2N-1 for the same servers in demo, and 2N and 2N+1
      // for PBEM and Offline. A negative value, which Login always writes, defers to
      // loginModeSelected, a plain combo index.
      typeSelected = Integer.valueOf( getProperty("loginTypeSelected","0") );
      if(typeSelected<0)
        typeSelected = Integer.valueOf( getProperty("loginModeSelected","0") );
      else if(typeSelected>=servers.size()*2){
        // Example with N = 2: 4 becomes 2 (PBEM) and 5 becomes 3 (Offline).
        typeSelected-=servers.size();
      } else if(typeSelected>=servers.size()){
        // Example with N = 2: 3 becomes server entry 1, with Demo Account checked.
        typeSelected-=servers.size();
        demoAccount.setSelected(true);
      }
    }

    // Appended after the server entries, so they get indices N and N+1.
    modes.add(MODE_PBEM);
    modes.add(MODE_OFFLINE);

    String[] strModes = (String[]) modes.toArray( new String[0] );
    lbl = new JLabel( "Connection: " );
    mode = new JComboBox( strModes );

     // re-evaluates whether the password field is enabled
    mode.addItemListener( this );

    offlinePanel.add( lbl, BorderLayout.WEST );
    offlinePanel.add( mode, BorderLayout.CENTER );

    // Only the radio button whose kind equals the saved kind (SFB by default) starts selected, and
    // only then is kindOfServer set.
    String defaultKind = props.getProperty("kindOfServer", "SFB");
    JPanel kindOfPanel = new JPanel();
    kindOfPanel.setBorder(BorderFactory.createLineBorder(Color.BLACK));
    kindOfPanel.setLayout( new BoxLayout(kindOfPanel ,BoxLayout.X_AXIS ) );

    ButtonGroup group = new ButtonGroup();
    for( int i = 0; i < kind.length; i++ ) {
      final JRadioButton radioBtn = new JRadioButton(kind[i]+" Online");
      if(kind[i].equals(defaultKind)){
          radioBtn.setSelected(true);
          kindOfServer = defaultKind;
      }

      radioBtn.setActionCommand(kind[i]);
      radioBtn.addActionListener(this);
      kindOfPanel.add(radioBtn);
      group.add(radioBtn);
    }

    panel.setLayout( new BoxLayout ( panel, BoxLayout.Y_AXIS ) );
    panel.add( userPanel );
    panel.add(Box.createVerticalGlue());
    panel.add( passwdPanel );
    panel.add(Box.createVerticalGlue());
    panel.add( realnamePanel );
    panel.add(Box.createVerticalGlue());
    panel.add( emailPanel );
    panel.add(Box.createVerticalGlue());
    panel.add( offlinePanel );
    panel.add(Box.createVerticalGlue());
    panel.add(kindOfPanel);

    // Called after the item listener is attached, so this may run itemStateChanged again.
    // JComboBox throws IllegalArgumentException for an index below -1 or above N+1.
    mode.setSelectedIndex( typeSelected );

    pack();
    // center about parent
    UIUtils.centerDialog( this );
    // For a modal dialog, show blocks until the dialog is hidden or disposed, so the constructor
    // returns only when the user has finished. Callers then read the getters.
    show();
    }

  /**
   * Listener method - waits for button actions and handles them
   */
    @Override
    public void actionPerformed(ActionEvent e) {
      // A radio-button command sets the server kind. These strings match none of the checks below,
      // so nothing else happens.
      for(int i = 0; i < kind.length; i++){
        if( !kind[i].equals( e.getActionCommand() ) )
            continue;
        kindOfServer = e.getActionCommand();
      }

      if( e.getActionCommand().equals( ACTION_PROXY ) ) {
        // use the settings dialog to set some proxy info
        OptionsDlg.ProxySettings settings = new OptionsDlg.ProxySettings();
        settings.loadSettings();
        // Option type 2 offers OK and Cancel. The settings are saved unless the result is 2, the
        // cancel answer.
        int result = JOptionPane.showConfirmDialog( this, settings, "Proxy Settings", 2 /*JOptionPane.OK_CANCEL_OPTION*/ );
        if( result == 2 /*JOptionPane.CANCEL_OPTION*/ ) return;
        settings.saveSettings();
        return;
      } else if( e.getActionCommand().equals( ACTION_LOGIN ) ) {
        Properties props = GUB.getDefaultUserInfoProps();

        // Each failed check shows an error and breaks out of blk, leaving the dialog open so the
        // user can correct the field. Values are saved and the dialog disposed only after every
        // check passes.
        blk: {
          String username = getUserName();
          if( username.length() == 0 ) {
            if(!demoMode())
                JOptionPane.showMessageDialog( usernameField, "Please enter your callsign",
                                          "Missing Field", JOptionPane.ERROR_MESSAGE );
            else
                JOptionPane.showMessageDialog( usernameField, "Please a callsign that you wish to use",
                                          "Missing Field", JOptionPane.ERROR_MESSAGE );
            break blk;
          }

          String realname = getRealName();
          if( realname.length() == 0 ) {
            JOptionPane.showMessageDialog( usernameField, "Please enter your real name",
                                          "Missing Field", JOptionPane.ERROR_MESSAGE );
            break blk;
          }

          String password = getPassword();
          // A demo account may leave the password empty.
          if( password.length() == 0 && !demoMode()) {
            JOptionPane.showMessageDialog( usernameField, "Please enter your password",
                                      "Missing Field", JOptionPane.ERROR_MESSAGE );
            break blk;
          }

          props.put( "username", username );
          props.put( "realname", getRealName() );
          // In demo mode the stored password is left as it was. Otherwise it is saved only when
          // Save Password is checked, and stored as an empty string when it is not.
          if(!demoMode())
            props.put( "password", savePassword.isSelected() ? getPassword() : "");
          props.put( "email",    getEmail() );
          // -1 makes the next init skip the type scheme and use loginModeSelected, the raw combo
          // index stored below.
          props.put( "loginTypeSelected", "-1" );

          props.put( "loginModeSelected", "" + mode.getSelectedIndex() );
          // Properties rejects a null value, so kindOfServer must already be set by the saved
          // default or by a radio click.
          props.put( "kindOfServer", getKindOfServer());
          GUB.saveDefaultUserInfo();

          dispose();
          return;
        }
      } else if( e.getActionCommand().equals( ACTION_CANCEL ) ) {
        // Lets the caller tell a cancel from a completed login after a modal show returns.
        cancelled = true;
        dispose();
        return;
      }
    }
}
