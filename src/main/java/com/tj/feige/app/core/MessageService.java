/*
 * Runs the LAN messaging core as an Android service. It binds one UDP socket on the configured
 * port, sends the local user's details by broadcast, to saved addresses and across the subnet, and
 * keeps the online peers in a table keyed by IP. Chat and file-offer messages handed to it become
 * history entries, items on a blocking queue, UI broadcasts and notifications, and chat history is
 * stored and paged through a message database. Peers, file folders and file records live in
 * concurrent maps, and the worker objects built in initManagers are given this service. onCreate
 * runs initServices, which loads settings before binding the socket; onDestroy calls shutdown,
 * which sends a final broadcast, stops workers, closes the socket and normally ends the process.
 */
package com.tj.feige.app.core;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.PowerManager;
import android.widget.RemoteViews;

import com.tj.feige.app.AppConfig;
import com.tj.feige.app.AppContext;
import com.tj.feige.app.FeiGeChatUI;
import com.tj.feige.app.FeiGeFileListUI;
import com.tj.feige.app.R;
import com.tj.feige.app.core.sender.FileSender;
import com.tj.feige.app.core.model.FileFolder;
import com.tj.feige.app.core.model.FileMessage;
import com.tj.feige.app.core.model.FileRecord;
import com.tj.feige.app.core.model.Option;
import com.tj.feige.app.core.model.PeerAddress;
import com.tj.feige.app.core.model.PeerGroup;
import com.tj.feige.app.core.receiver.MessageServiceReceiver;
import com.tj.feige.app.core.transfer.FileReceiveThread;
import com.tj.feige.app.core.transfer.FileReceiver;
import com.tj.feige.app.core.transfer.MessageStoreTask;
import com.tj.feige.app.core.transfer.MessageProcessThread;
import com.tj.feige.app.core.transfer.ResendTask;
import com.tj.feige.app.utils.CommonUtils;
import com.tj.feige.app.utils.FileUtils;
import com.tj.feige.app.utils.DbHelper;
import com.tj.feige.app.utils.DateFormatter;
import com.tj.feige.app.utils.Logger;
import com.tj.feige.app.utils.MessageDatabase;
import com.tj.feige.app.utils.MessageUtils;
import com.tj.feige.app.utils.SoundPlayer;
import com.tj.feige.app.utils.StringUtils;
import com.tj.feige.app.utils.SubnetCalculator;
import com.tj.feige.app.utils.WifiApManager;

import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MessageService
  extends Service
{
  /**
   * Static and incremented once for each file offer that needs the user's answer, so each such
   * offer gets its own notification id and PendingIntent request code; it is shared across the
   * process and never reset.
   */
  public static int nextNotificationId = 100;
  /**
   * Used as a set, so only the keys matter: showFileReceiveNotification checks the top activity's
   * class name against them to tell whether one of the app's own screens is in front.
   */
  private static Map appActivityNames = new HashMap();
  private MessageProcessThread fileSender;
  private FileReceiver fileReceiver;
  private PeerAddress chatUser;
  private NotificationManager notificationManager;
  public DatagramSocket socket;
  /**
   * Each queue holds at most 30 messages; put blocks its caller while the queue is full, and take
   * blocks until an item arrives.
   */
  public BlockingQueue sendQueue = new ArrayBlockingQueue(30);
  public BlockingQueue receiveQueue = new ArrayBlockingQueue(30);
  /**
   * Each pool has a single thread, so its tasks run one after another in submission order;
   * handleFileGroup submits receive threads to sendExecutor, so they run one at a time.
   */
  public ExecutorService sendExecutor = Executors.newFixedThreadPool(1);
  public ExecutorService receiveExecutor = Executors.newFixedThreadPool(1);
  /**
   * Keyed by IP string. Puts and removes made through putUser or removeUser broadcast a list
   * refresh to the UI; clear does not.
   */
  public ConcurrentHashMap usersByIp = new ConcurrentHashMap();//online users
  /**
   * Plain HashMap from IP to the list of Option entries shown in a chat, filled by addToHistory.
   */
  public Map chatRecords = new HashMap();
  public ConcurrentHashMap unreadByIp = new ConcurrentHashMap();
  /**
   * fileGroups maps a folder name string to its FileFolder; fileNodes below maps a FileRecord
   * serial to the record shown on the file list screen.
   */
  public ConcurrentHashMap fileGroups = new ConcurrentHashMap();
  public ConcurrentHashMap fileNodes = new ConcurrentHashMap();
  public DbHelper database;
  private MessageStoreTask messageStore;
  /**
   * Cancelled in stopWorkers; a cancelled Timer cannot take new tasks.
   */
  public Timer timer = new Timer();
  private MessageServiceReceiver receiver;
  private AppConfig settings;
  private SoundPlayer notificationHelper;
  /**
   * Set while a file group is being handled; null means this service holds no lock.
   */
  public PowerManager.WakeLock wakeLock;
  private PowerManager powerManager;
  
  /**
   * Loads the settings lazily on first use; initServices also sets the field directly before the
   * socket is bound.
   */
  public AppConfig getSettings()
  {
    if (this.settings == null) {
      this.settings = AppConfig.getInstance(getApplicationContext());
    }
    return this.settings;
  }
  
  WifiApManager networkConfig;
  /**
   * Next group number handed to peers whose retries value is not positive; see registerUser.
   */
  private int messageIdCounter = 1;
  /**
   * Fixed id, so each background file notification replaces the one before it, and
   * cancelFileNotification removes it.
   */
  private int fileNotificationId = 9000;
  
  static
  {
    appActivityNames.put("com.tj.feige.app.MainUI", "");
    appActivityNames.put("com.tj.feige.app.FeiGeChatUI", "");
    appActivityNames.put("com.tj.feige.app.FeiGeDirUI", "");
    appActivityNames.put("com.tj.feige.app.FeiGeAboutUI", "");
    appActivityNames.put("com.tj.feige.app.FeiGeSetingUI", "");
    appActivityNames.put("com.tj.feige.app.FeiGeOtherIP", "");
    appActivityNames.put("com.tj.feige.app.FeiGeFileListUI", "");
    appActivityNames.put("com.tj.feige.app.FeiGeTelnetUI", "");
  }
  
  private MessageDatabase messageDatabase;
  /**
   * Returned to every client that binds, from onBind.
   */
  private final IBinder binder = new ServiceBinder(this);
  FileSender socketListener;
  
  /**
   * A failure is only logged, leaving the field that failed, and any set after it, null, so later
   * queries on it throw NullPointerException.
   */
  private void initDatabase()
  {
    try
    {
      this.database = new DbHelper("feige", this);
      this.messageDatabase = new MessageDatabase(getApplicationContext());
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  
  @Override
  public IBinder onBind(Intent intent)
  {
    return this.binder;
  }
  
  /**
   * Settings must be set before initSocket, because getUdpPort reads the field directly rather
   * than through getSettings. The search task starts last, after the socket, workers, receiver and
   * stores have been set up.
   */
  private void initServices()
  {
    try
    {
      this.powerManager = ((PowerManager)getSystemService(POWER_SERVICE));
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    this.networkConfig = WifiApManager.getInstance(getApplicationContext());
    this.notificationManager = ((NotificationManager)getSystemService(NOTIFICATION_SERVICE));
    this.notificationHelper = new SoundPlayer(this);
    this.notificationHelper.loadSound("msg", R.raw.msg);
    this.settings = AppConfig.getInstance(getApplicationContext());
    initSocket();
    initManagers();
    registerBroadcasts();
    initDatabase();
    startSearchTask();
  }
  
  public int getUdpPort()
  {
    return this.settings.getPort();
  }
  
  /**
   * Binds only once: if a socket already exists, nothing happens. The peer table is cleared just
   * before binding. If the port is taken, the toast says that port setup failed and names the
   * port, the socket stays null, and every later sendBytes throws NullPointerException, which its
   * callers catch.
   */
  private void initSocket()
  {
    int udpPort = getUdpPort();
    if (this.socket == null) {
      try
      {
        this.usersByIp.clear();
        this.socket = new java.net.DatagramSocket(udpPort);
        Logger.logInfo("initSocket.......");
      }
      catch (Exception e)
      {
        e.printStackTrace();
        CommonUtils.showToast(this, "初始化端口失败,请检查" + udpPort + "端口是否被占用.", 1);
      }
    }
  }
  
  private void registerBroadcasts()
  {
    IntentFilter filter = new IntentFilter();
    // The list mixes platform network and tethering actions with the app's own actions, including
    // the two loopback actions that sendLogin broadcasts when sending fails.
    String[] actions = { "android.net.conn.CONNECTIVITY_CHANGE", "android.net.wifi.WIFI_STATE_CHANGED", "android.net.conn.TETHER_STATE_CHANGED", "android.net.wifi.WIFI_AP_STATE_CHANGED", "file_revice_showToast", "file_send_showToast", "127.0.0.1", "127.0.0.1_login", "com.tj.feige.port_error", "com.tj.feige.CHECK_MESSAGE_SEND_FAILE" };
    for (String action : actions) {
      filter.addAction(action);
    }
    this.receiver = new MessageServiceReceiver(this);
    registerReceiver(this.receiver, filter);
  }
  
  private void initManagers()
  {
    this.socketListener = new FileSender(this);
    this.fileReceiver = new FileReceiver(this);
    this.fileSender = new MessageProcessThread(this);
    this.messageStore = new MessageStoreTask(this);
    new ResendTask(this);
  }
  
  @Override
  public void onCreate()
  {
    Logger.logDebug("messageService-->onCreate");
    initServices();
  }
  
  public void startSearchTask()
  {
    AppConfig.runAsync(new RefreshOnlineListTask(this));
  }
  
  public void startRefreshTask()
  {
    AppConfig.runAsync(new ReloadOnlineTask(this));
  }
  
  /**
   * Rebuilds the peer table so it holds only the local user. retries is set to 10000;
   * getUserGroups passes a user's retries value to PeerGroup as the group number.
   */
  final void resetLocalUser()
  {
    this.usersByIp.clear();
    PeerAddress localUser = new PeerAddress();
    String ip = this.networkConfig.getWifiIp();
    // The ip is taken from Wi-Fi first, then the local address, then loopback. The hostname comes
    // from CoreConstants.emptyString regardless.
    if (StringUtils.isBlank(ip)) ip = this.networkConfig.getLocalIp();
    localUser.setHostname(CoreConstants.emptyString);
    localUser.setName(this.settings.getLocalName());
    localUser.setNickname(this.settings.getLocalNickname());
    localUser.retries = 10000;
    if (StringUtils.isBlank(ip)) ip = "127.0.0.1";
    localUser.setIp(ip);
    this.usersByIp.put(ip, localUser);
  }
  
  /**
   * Posts an ongoing notification that reopens cls; FLAG_ACTIVITY_CLEAR_TOP brings an existing
   * instance forward instead of stacking a new one. It always uses the same fixed id, so a repeat
   * call replaces it, and cancelAllNotifications removes it.
   */
  public void showMainNotification(Class cls)
  {
    try
    {
      Intent intent = new Intent(this, cls);
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
      Notification notification = new Notification();
      notification.icon = R.drawable.notify_main;
      notification.flags = Notification.FLAG_ONGOING_EVENT;
      notification.contentView = new RemoteViews(getPackageName(), R.layout.notification_main);
      notification.contentIntent = PendingIntent.getActivity(this, 0, intent, 0);
      this.notificationManager.notify(2131099657, notification);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      Logger.logInfo("createMainNotification..............");
    }
  }
  
  public void cancelAllNotifications() { this.notificationManager.cancelAll(); }
  
  /**
   * Title, text and tap target of a notification built by hand, as Notification.setLatestEventInfo
   * set them before the platform removed it.
   */
  private static void setLatestEventInfo(Notification n, CharSequence title, CharSequence text, PendingIntent intent)
  {
    n.extras.putCharSequence(Notification.EXTRA_TITLE, title);
    n.extras.putCharSequence(Notification.EXTRA_TEXT, text);
    n.contentIntent = intent;
  }
  
  final void login() { sendLogin(1, false); }
  
  void sendLogin(int retries, boolean isLogin)
  {
    FileMessage msg = null;
    try
    {
      Logger.logInfo("login-->" + CoreConstants.emptyString);
      msg = new FileMessage(this.settings.getLocalName(), this.settings.getLocalNickname(), CoreConstants.emptyString, 1);
      msg.extra = this.settings.getLocalName();
      byte[] data = msg.toBytes();
      // the login packet is always broadcast twice
      for (int i = 1; i <= 2; i++)
      {
        sendBytes(data, "255.255.255.255");
      }
      sendInBackground(msg);
      broadcastByNetmask(msg);
      scanLocalSubnet(msg);
    }
    catch (Exception e)
    {
      PeerAddress localUser = (PeerAddress)this.usersByIp.get("127.0.0.1");
      if (localUser != null)
      {
        if (isLogin)
          sendAction("127.0.0.1_login");
        else {
          sendAction("127.0.0.1");
        }
      }
      broadcastByNetmask(msg);
      e.printStackTrace();
    }
  }
  
  public void clearUnread(FileMessage msg)
  {
    if (StringUtils.isNotBlank(msg.extra))
    {
      // The part before the first NUL identifies the entry to clear. A blank extra section clears
      // nothing.
      String from = msg.extra.split("\000")[0];
      removeUnread(from);
    }
  }
  
  private void sendInBackground(FileMessage msg)
  {
    AppConfig.runAsync(new SendToSavedIpsTask(this, msg));
  }
  
  /**
   * A three-part prefix such as "192.168.1" is treated as a subnet, and hosts .1 through .254 each
   * get a packet, 254 in all; a full four-part address gets one packet; any other shape sends
   * nothing. Each send overwrites msg.ip, so msg ends up holding the last address.
   */
  private void scanSubnet(FileMessage msg, String ip) throws IOException
  {
    String[] segments = ip.split("\\.");
    if (segments.length == 3) {
      for (int i = 1; i < 255; i++) {
        sendToHost(msg, ip + "." + i);
      }
    } else if (segments.length == 4) {
      sendToHost(msg, ip);
    }
  }
  
  private void sendToHost(FileMessage msg, String ip) throws IOException {
    msg.ip = ip;
    byte[] data = msg.toBytes();
    sendBytes(data, ip);
  }
  
  /**
   * Reads every row of the ip table, each mapped by IdNameRowMapper; the empty list made first is
   * replaced by the query result.
   */
  public List getSavedIps()
  {
    List list = new ArrayList();
    list = this.database.queryList("select id,ip from  ip", new IdNameRowMapper(this));
    return list;
  }
  
  public void broadcastMessage(FileMessage msg)
  {
    // A fresh type-3 message is sent to the broadcast address and to the address in msg.ip.
    // Nothing else from msg is sent.
    sendToIp("255.255.255.255");
    sendToIp(msg.ip);
  }
  
  /**
   * Builds a fresh type-3 message for each address. Failures are only logged, so a failed
   * broadcast does not stop the direct send that follows.
   */
  private void sendToIp(String ip)
  {
    try
    {
      FileMessage msg = new FileMessage(this.settings.getLocalName(), this.settings.getLocalNickname(), CoreConstants.emptyString, 3);
      msg.extra = this.settings.getLocalName();
      sendBytes(msg.toBytes(), ip);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  
  /**
   * Blocks the calling thread until sendQueue has a message; an interrupt ends the wait with
   * InterruptedException.
   */
  public FileMessage takeOutgoing()
    throws InterruptedException
  {
    return (FileMessage)this.sendQueue.take();
  }
  
  /**
   * Converts the message into a peer and stores it under msg.ip, replacing any earlier entry for
   * that address. A peer whose retries is zero or less takes the next counter value, so with the
   * counter at 1, three such peers get 1, 2 and 3. A null conversion makes the put throw
   * NullPointerException, since ConcurrentHashMap takes no null values.
   */
  public PeerAddress registerUser(FileMessage msg)
  {
    PeerAddress user = MessageUtils.convertMessage(msg);
    if ((user != null) && (user.retries <= 0)) {
      user.retries = (this.messageIdCounter++);
    }
    putUser(msg.ip, user);
    return user;
  }
  
  /**
   * Groups peers for the contact list. The peer whose IP equals CoreConstants.emptyString counts
   * as self, is marked online and is placed last in its own group numbered 1. Every other peer
   * joins a group named by its nickname, with its retries value as the group number. A new
   * PeerGroup is matched against the list through PeerGroup.equals, and on a match findGroup
   * returns the existing group of that name, so two peers with nickname "dev" share one group
   * whose number comes from whichever peer was met first.
   */
  public ArrayList getUserGroups()
  {
    ArrayList groups = new ArrayList();
    PeerAddress self = null;
    for (PeerAddress user : (Collection<PeerAddress>)this.usersByIp.values())
    {
      if (user.getIp().equals(CoreConstants.emptyString))
      {
        user.online = true;
        self = user;
      }
      else
      {
        String groupName = user.getNickname();
        int groupNumber = user.retries;
        
        PeerGroup newGroup = new PeerGroup(groupNumber, groupName);
        
        if (groups.contains(newGroup)) {
          newGroup = findGroup(groups, groupName);
        } else {
          groups.add(newGroup);
        }
        newGroup.addMember(user);
      }
    }
    
    if (self != null) {
      PeerGroup selfGroup = new PeerGroup(1, "自已");
      selfGroup.addMember(self);
      groups.add(selfGroup);
    }
    
    return groups;
  }
  
  /**
   * Returns CoreConstants.emptyString, or loopback if that is blank; setLocalName and
   * setLocalGroup look up the local user under this key.
   */
  public String getLocalIp()
  {
    String ip = CoreConstants.emptyString;
    if (StringUtils.isBlank(ip)) ip = "127.0.0.1";
    return ip;
  }
  
  public void setLocalName(String name)
  {
    PeerAddress user = (PeerAddress)this.usersByIp.get(getLocalIp());
    if (user != null) {
      user.setName(name);
    }
  }
  
  public void setLocalGroup(String group)
  {
    PeerAddress user = (PeerAddress)this.usersByIp.get(getLocalIp());
    if (user != null) {
      user.setNickname(group);
    }
  }
  
  /**
   * Linear scan by exact name; returns null when no group matches.
   */
  private PeerGroup findGroup(ArrayList groups, String groupName)
  {
    for (Iterator it = groups.iterator();it.hasNext();) {
      PeerGroup group = (PeerGroup)it.next();
      if (group.getName().equals(groupName)) { return group;
      }
    }
    return null;
  }
  
  /**
   * Sends an app-wide broadcast that carries only an action; MessageServiceReceiver hears it when
   * the action is one registered in registerBroadcasts.
   */
  public void sendAction(String action) {
    Intent intent = new Intent();
    intent.setAction(action);
    sendBroadcast(intent);
  }
  
  public void putUser(String ip, PeerAddress user)
  {
    this.usersByIp.put(ip, user);
    sendAction("com.tj.feige.refOnlineList");
  }
  
  public Collection getUsers()
  {
    return this.usersByIp.values();
  }
  
  /**
   * Sends a type-288 message, whose extra is chatContent.getPath(), to ip on a background task.
   * The same object is then queued on receiveQueue with sendType 1 and the peer stored under ip,
   * which is null for an unknown address, and the Option is appended to that IP's chat history.
   */
  public void sendChatMessage(String ip, Option chatContent)
  {
    FileMessage msg = new FileMessage(this.settings.getLocalName(), this.settings.getLocalNickname(), CoreConstants.emptyString, 288);
    msg.extra = chatContent.getPath();
    sendAsync(msg, ip);
    
    msg.address = ((PeerAddress)this.usersByIp.get(ip));
    msg.sendType = 1;
    enqueueReceived(msg);
    
    addToHistory(ip, chatContent);
  }
  
  /**
   * Normalizes the peer before storing: an address equal to CoreConstants.emptyString or loopback
   * counts as online, and a blank address becomes loopback. msg.address is read without a null
   * check, so callers must set it.
   */
  public void saveMessage(FileMessage msg, int sendType)
  {
    PeerAddress user = msg.address;
    if ((user.getIp().equals(CoreConstants.emptyString)) || (user.getIp().equals("127.0.0.1")))
    {
      user.online = true;
    }
    if (StringUtils.isBlank(user.getIp()))
    {
      user.setIp("127.0.0.1");
    }
    this.messageDatabase.saveMessage(msg, sendType);
  }
  
  /**
   * put blocks while the 30-slot queue is full; an interrupt drops the message, which is only
   * logged.
   */
  private void enqueueReceived(FileMessage msg) {
    try {
      this.receiveQueue.put(msg);
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
  }
  
  public FileMessage takeReceived() throws InterruptedException
  {
    return (FileMessage)this.receiveQueue.take();
  }
  
  /**
   * Fills result under the keys list, count, totalpage and pageindex for one page of 30 rows
   * ordered by time. When user.online is true, which is forced for an empty or loopback IP, it
   * pages every row with isowner=1; otherwise it pages rows where the peer is sender or recipient,
   * matched on both IP and name. Example: 65 rows give totalpage (65+29)/30 = 3, and a request for
   * page 5 is clamped to 3 and reads from offset 60.
   */
  public void queryHistory(PeerAddress user, int pageindex, Map result)
  {
    if ((user.getIp().equals(CoreConstants.emptyString)) || (user.getIp().equals("127.0.0.1"))) {
      user.online = true;
    }
    List list = new ArrayList();
    RecordRowMapper rowMapper = new RecordRowMapper(this);
    int cnt; if (user.online) {
      cnt = this.messageDatabase.queryInt("select count(1) as count from t_user_message where isowner=1", null);
    } else
      cnt = this.messageDatabase.queryInt("select count(1) as count from t_user_message where sendip=? and senduser=? or recip=? and recuser=?", new String[] { user.getIp(), user.getName(), user.getIp(), user.getName() });
    int pagesize = 30;
    int totalpage = (cnt + pagesize - 1) / pagesize;
    if (pageindex <= 0) pageindex = 1; else if (pageindex > totalpage) { pageindex = totalpage;
    }
    if (user.online) {
      list = this.messageDatabase.queryList("select id, sendip,senduser,recip,recuser,content,dt,sendtype from t_user_message where isowner=1 order by dt  limit ?,?", new String[] { String.valueOf((pageindex - 1) * pagesize), "30" }, rowMapper);
    }
    else
    {
      list = this.messageDatabase.queryList("select id, sendip,senduser,recip,recuser,content,dt,sendtype from t_user_message where sendip=? and senduser=? or recip=? and recuser=? order by dt   limit ?,? ", new String[] { user.getIp(), user.getName(), user.getIp(), user.getName(), String.valueOf((pageindex - 1) * pagesize), "30" }, rowMapper);
    }
    
    result.put("list", list);
    result.put("count", Integer.valueOf(cnt));
    result.put("totalpage", Integer.valueOf(totalpage));
    result.put("pageindex", Integer.valueOf(pageindex));
  }
  
  public List getSessions()
  {
    List list = new ArrayList();
    UserRowMapper rowMapper = new UserRowMapper(this);
    StringBuffer sql = new StringBuffer();
    // In the inner union, incoming rows (sendtype 2) contribute their sender and outgoing rows
    // (sendtype 1) their recipient, so each row names the other party; grouping then gives one
    // session per peer with its latest time.
    sql.append("select sendip,senduser,max(dt) lastdt,0 as isowner from (select sendip,senduser,dt from t_user_message where isowner=0 and sendtype=2 union all select recip,recuser,dt from t_user_message where isowner=0 and sendtype=1) t group by sendip,senduser ");
    
    sql.append(" union all ");
    // The local name is put into the SQL as a literal, with each single quote doubled, so a name
    // like O'Neil stays one string. This branch adds the self session, labelled with the Chinese
    // word for "self", only when isowner=1 messages exist.
    sql.append("select '自已' as sendip,'" + String.valueOf(this.settings.getLocalName()).replace("'", "''") + "' as senduser,lastdt,1 as isowner from (select count(1) cnt,max(dt) as lastdt from t_user_message where isowner=1) as t where t.cnt>0");
    sql.append(" order by lastdt desc");
    list = this.messageDatabase.queryList(sql.toString(), null, rowMapper);
    return list;
  }
  

  /**
   * Creates the list for an IP on first use, then appends m.
   */
  private void addToHistory(String ip, Option m)
  {
    List<Option> list = (List)this.chatRecords.get(ip);
    if (list == null) {
      this.chatRecords.put(ip, new ArrayList());
      list = (List)this.chatRecords.get(ip);
    }
    list.add(m);
  }
  
  /**
   * msg.ip is set before the message is handed to the task, which sends it on another thread.
   */
  private void sendAsync(FileMessage msg, String ip) {
    msg.ip = ip;
    SendBytesTask sendBytesTask = new SendBytesTask(this, msg, ip);
    AppConfig.runAsync(sendBytesTask);
  }
  
  /**
   * Sends to the port from settings, the same port initSocket binds, so peers are expected to
   * listen on that port. Host names go through InetAddress.getByName, and a null socket throws
   * NullPointerException.
   */
  void sendBytes(byte[] b, String ip) throws IOException
  {
    DatagramPacket pack = new DatagramPacket(b, b.length, InetAddress.getByName(ip), getUdpPort());
    this.socket.send(pack);
  }
  
  /**
   * Null messages are ignored; encoding and send errors are only logged.
   */
  public void sendPacket(FileMessage msg) {
    if (msg != null) {
      try {
        byte[] data = msg.toBytes();
        sendBytes(data, msg.ip);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }
  
  /**
   * Works like sendAsync but hands the message to SendCompressedTask.
   */
  public void sendToAddress(FileMessage msg, String address) {
    msg.ip = address;
    AppConfig.runAsync(new SendCompressedTask(this, msg, address));
  }
  
  private void removeUnread(String ip)
  {
    this.unreadByIp.remove(ip);
  }
  
  /**
   * Answers msg with a type-33 packet sent to its source, carrying msg.messageId in extra.
   */
  public void sendReply(FileMessage msg) {
    FileMessage reply = newMessage();
    reply.command = 33;
    try {
      reply.extra = msg.messageId;
      reply.ip = msg.ip;
      sendPacket(reply);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  public void onAck(FileMessage msg) {}
  
  /**
   * Each new message carries the local name and nickname, CoreConstants.emptyString as the third
   * argument, and type 288.
   */
  public FileMessage newMessage()
  {
    FileMessage msg = new FileMessage(this.settings.getLocalName(), this.settings.getLocalNickname(), CoreConstants.emptyString, 288);
    return msg;
  }
  
  /**
   * Unlike registerUser, this keeps the converted retries value as it is.
   */
  private PeerAddress createUser(FileMessage msg)
  {
    PeerAddress user = MessageUtils.convertMessage(msg);
    putUser(msg.ip, user);
    return user;
  }
  
  /**
   * Offers a received file group to the user. With auto-receive on, the group goes straight to
   * handleFileGroup. Otherwise a notification opens the chat screen with the message, group and
   * peer as extras, and its text asks the user to tap to start receiving. The id from
   * nextNotificationId is both the notification id and the PendingIntent request code, so separate
   * offers keep separate extras.
   */
  public void onFileRequest(FileMessage msg)
  {
    PeerAddress user = findUser(msg);
    msg.sender = user.getName();
    FileFolder group = parseFileGroup(msg, user);
    // parseFileGroup always returns a folder, so in practice only a non-empty file list lets the
    // offer through; an empty one does nothing.
    if ((group == null) || (group.getFiles().size() != 0))
    {
      if (this.settings.isAutoReceive()) {
        handleFileGroup(group);
      } else {
        int notifyId = nextNotificationId++;
        Intent notificationIntent = new Intent(this, FeiGeChatUI.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        notificationIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        notificationIntent.putExtra("sendfile", true);
        
        notificationIntent.putExtra("notification_id", notifyId);
        msg.notifyId = notifyId;
        notificationIntent.putExtra("message", msg);
        Notification notification = new Notification();
        notification.icon = R.drawable.notify_msg;
        
        notificationIntent.putExtra("fileGroup", group);
        notificationIntent.putExtra("user", user);
        
        // With three files, the title says three files were sent to you, and the ticker adds the
        // sender's name and asks whether to receive them.
        String title = "有" + group.getFiles().size() + "个文件发送给您!";
        notification.tickerText = (user.getName() + ":" + title + ",是否接收?");
        String desc = title + "[点击开始接收文件]";
        PendingIntent contentIntent = PendingIntent.getActivity(this, notifyId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        
        setLatestEventInfo(notification, user.getName(), desc, contentIntent);
        this.notificationManager.notify(notifyId, notification);
        refreshNotification();
      }
    }
  }
  
  /**
   * Builds a folder from the message id and sender IP. extra must split on NUL into exactly two
   * parts; the second holds entries separated by BEL (\007), each colon-separated as id, path, hex
   * size, hex modify time and count. Only the last path component is kept, and "." or ".." entries
   * are skipped. A bad id, name, size or count ends parsing and returns the files read so far; a
   * bad time leaves 0.
   */
  private FileFolder parseFileGroup(FileMessage msg, PeerAddress user)
  {
    FileFolder group = new FileFolder(msg.messageId, msg.ip);
    if (msg.extra != null) {
      String[] data = msg.extra.split("\000");
      if (data.length == 2) {
        String[] files = data[1].split("\007");
        for (String fstr : files) {
          String[] fields = fstr.split(":");
          String fileid = fields[0];
          int id;
          String filename;
          long size;
          try {
            id = Integer.parseInt(fileid);
            filename = new File(fields[1]).getName();
            size = Long.parseLong(fields[2], 16);
          } catch (Exception e) {
            return group;
          }
          if (".".equals(filename) || "..".equals(filename)) {
            continue;
          }
          long modifyTime = 0L;
          // A 10-digit time is taken as seconds and turned into milliseconds by appending three
          // zeros: hex 5F5E1000 is 1600000000, which becomes 1600000000000. Other lengths are kept
          // as they are.
          try {
            modifyTime = Long.parseLong(fields[3], 16);
            String m = String.valueOf(modifyTime);
            if ((m != null) && (m.length() == 10)) modifyTime = Long.parseLong(m + "000");
          }
          catch (Exception e) {}
          int filecount;
          try { filecount = Integer.parseInt(fields[4]);
          } catch (Exception e) {
            break; }
          FileRecord node = new FileRecord(filecount, id, filename, "", size, modifyTime);
          node.setInfo(user);
          // Each record's downloadUrl holds the folder's name, linking it back to its group.
          node.downloadUrl = group.name;
          group.addFile(node);
        }
      }
    }
    return group;
  }
  
  /**
   * Stores the record under its serial and sends it to the file list screen by broadcast.
   */
  public void addFileNode(FileRecord node)
  {
    this.fileNodes.put(node.serial, node);
    broadcastFileNode(node);
  }
  
  /**
   * An unknown sender is added to the peer table from the message itself, which also triggers a
   * list refresh.
   */
  public PeerAddress findUser(FileMessage msg)
  {
    PeerAddress user = (PeerAddress)this.usersByIp.get(msg.ip);
    if (user == null) {
      user = createUser(msg);
    }
    return user;
  }
  
  /**
   * Handles an incoming chat. The text is the part of extra before the first NUL, so extra must
   * not be null. Non-empty text is added to the sender's history and queued; the raw message is
   * broadcast to the chat screen and the sound is played even when the text is empty.
   */
  public void onChatMessage(FileMessage msg)
  {
    PeerAddress user = findUser(msg);
    msg.sender = user.getName();
    String[] d = msg.extra.split("\000");
    if (!"".equals(d[0])) {
      Option option = new Option(msg.sender, DateFormatter.formatNow("HH:mm:ss"), d[0]);
      addToHistory(msg.ip, option);
      msg.address = user;
      // sendType 2 marks an incoming message. sendChatMessage queues outgoing ones with 1.
      msg.sendType = 2;
      enqueueReceived(msg);
    }
    Intent intent = new Intent();
    intent.setAction("com.tj.feige.app.ChatUI");
    intent.putExtra("message", msg);
    sendBroadcast(intent);
    refreshNotification();
    // A system notification is posted unless the chat screen is in front with this sender, or in
    // front with no chat user.
    if ((!FeiGeChatUI.isInBackground) && ((this.chatUser == null) || (this.chatUser.getIp().equals(msg.ip)))) {
      return;
    }
    Intent notifyIntent = new Intent(this, FeiGeChatUI.class);
    notifyIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    notifyIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    notifyIntent.putExtra("message", msg);
    try
    {
      // The IP converted to an int serves as the per-sender id for the notification and its
      // PendingIntent, so a newer message from the same IP replaces the older notification. If
      // conversion fails, the previous port value stays.
      user.port = CommonUtils.ipToInt(msg.ip);
    }
    catch (Exception e) {}
    notifyIntent.putExtra("id", user.port);
    Notification n = new Notification();
    n.icon = R.drawable.notify_msg;
    n.tickerText = (user.getName() + ":" + d[0]);
    PendingIntent contentIntent = PendingIntent.getActivity(this, user.port, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    setLatestEventInfo(n, user.getName(), d[0], contentIntent);
    this.notificationManager.notify(user.port, n);
  }
  
  /**
   * Plays the "msg" sound loaded in initServices, but only when notifications are enabled in
   * settings.
   */
  public void refreshNotification()
  {
    if (this.settings.isNotificationEnabled())
    {
      this.notificationHelper.playSound("msg");
    }
  }
  
  /**
   * Starts receiving a group. A group is recorded in fileGroups, and one whose name is already
   * there is skipped, only when CoreConstants.emptyString is non-blank and differs from
   * group.path. Each file with no cachePath gets its formatted size there before the UI broadcast.
   * The wake lock is taken before the receive thread is queued on the single-thread sendExecutor.
   */
  public void handleFileGroup(FileFolder group)
  {
    if ((StringUtils.isNotBlank(CoreConstants.emptyString)) && (!CoreConstants.emptyString.equals(group.path))) {
      if (this.fileGroups.containsKey(group.name)) return;
      this.fileGroups.put(group.name, group);
    }
    acquireWakeLock();
    for (FileRecord node : (ArrayList<FileRecord>)group.getFiles()) {
      if (StringUtils.isBlank(node.cachePath)) {
        node.cachePath = FileUtils.formatSize(node.size);
      }
      broadcastFileNode(node);
    }
    refreshNotification();
    this.sendExecutor.execute(new FileReceiveThread(this, group));
  }
  
  public String getUserName() {
    return getAppContext().getTag();
  }
  
  public AppContext getAppContext() {
    return (AppContext)getApplicationContext();
  }
  
  /**
   * Releases only a held lock and then clears the field, so acquireWakeLock can make a new one. A
   * lock that is no longer held stays in the field, and acquireWakeLock then does nothing.
   */
  public void releaseWakeLock() {
    try {
      if ((this.wakeLock != null) && (this.wakeLock.isHeld())) {
        this.wakeLock.release();
        this.wakeLock = null;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  /**
   * Creates and acquires a lock only when none is stored, so repeated calls leave one lock held.
   */
  public void acquireWakeLock() {
    try {
      if (this.wakeLock == null) {
        this.wakeLock = this.powerManager.newWakeLock(1, "feige_app");
        this.wakeLock.acquire();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  public void cancelNotification(int notifyId)
  {
    this.notificationManager.cancel(notifyId);
  }
  
  public void showNotification(int notifyId, Notification n) {
    this.notificationManager.notify(notifyId, n);
  }
  
  /**
   * Runs on a background task and returns at once.
   */
  public void sendFileList(PeerAddress user, String[] files, ArrayList nodes)
  {
    AppConfig.runAsync(new SendSingleTask(this, user, files, nodes));
  }
  
  /**
   * Runs on a background task and returns at once.
   */
  public void sendFileRequests(ArrayList files, String[] ids, ArrayList users)
  {
    AppConfig.runAsync(new BatchSendTask(this, files, ids, users));
  }
  
  /**
   * Sends a type-2 message with the local name once to the broadcast address, then to every saved
   * IP in the background. shutdown calls this first, while the socket is still open.
   */
  public void broadcastLogin() {
    try {
      FileMessage offline = new FileMessage(this.settings.getLocalName(), this.settings.getLocalNickname(), CoreConstants.emptyString, 2);
      offline.extra = this.settings.getLocalName();
      byte[] data = offline.toBytes();
      DatagramPacket pack = new DatagramPacket(data, data.length, InetAddress.getByName("255.255.255.255"), getUdpPort());
      this.socket.send(pack);
      sendInBackground(offline);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  /**
   * The message goes out before the receiver is removed, the workers stop and the socket closes.
   * If the access point must be forced off and is active, disableAp gets a callback instead of the
   * process exiting here; otherwise the process exits.
   */
  public void shutdown() {
    broadcastLogin();
    cancelAllNotifications();
    unregisterBroadcasts();
    stopWorkers();
    closeSocket();
    if ((WifiApManager.sForceWifiOff) && (this.networkConfig.isApActive())) {
      this.networkConfig.disableAp(new LoginCallback(this));
    } else
      exitProcess();
  }
  
  /**
   * System.exit ends the whole process, so nothing after shutdown runs.
   */
  final void exitProcess() {
    try {
      Logger.logDebug("messageService-->exitApp");
      System.exit(0);
    }
    catch (Exception localException) {}
  }
  
  /**
   * Each worker is stopped only if it was created.
   */
  private void stopWorkers() {
    if (this.socketListener != null) this.socketListener.stop();
    if (this.fileReceiver != null) this.fileReceiver.stop();
    if (this.fileSender != null) this.fileSender.stopThread();
    if (this.messageStore != null) this.messageStore.stop();
    if (this.timer != null) this.timer.cancel();
  }
  
  /**
   * socket is set to null after closing, so initSocket's null check would bind a new one.
   */
  private void closeSocket() {
    try { if ((this.socket != null) && (!this.socket.isClosed())) this.socket.close();
      this.socket = null;
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  /**
   * Removes the peer and asks the online list to refresh.
   */
  public void removeUser(String ip) {
    this.usersByIp.remove(ip);
    sendAction("com.tj.feige.refOnlineList");
  }
  
  private void unregisterBroadcasts() {
    unregisterReceiver(this.receiver);
  }
  
  /**
   * fileGroups keys are folder ids as strings, and the same number serves as the notification id;
   * the notification is cancelled only when the folder exists and has no files left.
   */
  public void removeEmptyFileGroup(int what) {
    FileFolder folder = (FileFolder)this.socketListener.service.fileGroups.get(String.valueOf(what));
    
    if ((folder != null) && (folder.getFiles().size() == 0)) {
      this.socketListener.service.cancelNotification(what);
    }
  }
  
  /**
   * The notification id is the sum, so what 3 with idStart 100 cancels id 103.
   */
  public void cancelNotificationAt(int what, int idStart) {
    this.socketListener.service.cancelNotification(what + idStart);
  }
  
  private void scanLocalSubnet(FileMessage msg) {
    try {
      String ip = CoreConstants.emptyString;
      if ((!StringUtils.isNotBlank(ip)) || (ip.startsWith("127"))) {
        return;
      }
      scanSubnet(msg, ip.substring(0, ip.lastIndexOf(".")));
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  /**
   * Reruns the online search task.
   */
  public void restartTasks(int port) {
    startSearchTask();
  }
  
  /**
   * Sends msg once to the network address that SubnetCalculator computes from the mask and IP set
   * here. A null msg is skipped, and errors are only logged.
   */
  private void broadcastByNetmask(FileMessage msg)
  {
    try
    {
      if (msg != null)
      {
        Logger.logInfo("sendMessageByBroadcastAddr-->" + CoreConstants.emptyString);
        SubnetCalculator calculator = new SubnetCalculator();
        calculator.setMask(CoreConstants.emptyString);
        calculator.setIp("255.255.255.0");
        calculator.calculateNetwork();
        sendBytes(msg.toBytes(), calculator.getNetwork());
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  
  /**
   * fileNodes.get autoboxes unread to an Integer, matching the key used by the remove below; the
   * record is marked hidden before it is dropped.
   */
  public void removeFileNode(int unread) { FileRecord node = (FileRecord)this.fileNodes.get(unread);
    if (node != null) {
      node.setHidden(true);
      this.fileNodes.remove(Integer.valueOf(unread));
    }
  }
  
  /**
   * The record travels as the "filenode" extra, which compiles only because FileRecord is a type
   * that Intent can carry.
   */
  public void broadcastFileNode(FileRecord node) {
    Intent intent = new Intent();
    intent.putExtra("filenode", node);
    intent.setAction("com.tj.feige.file_send_list_ui_update");
    sendBroadcast(intent);
  }
  
  /**
   * Marks the folder visible, which stops the threads sending or receiving it, and drops it.
   */
  public void cancelTransfer(FileFolder folder) {
    FileFolder live = (FileFolder)this.fileGroups.remove(folder.name);
    if (live != null) live.setVisible(true);
    folder.setVisible(true);
  }
  
  /**
   * A sent folder is dropped once none of its files is left to fetch.
   */
  public void onFileSent(int folderId, int index) {
    String key = String.valueOf(folderId);
    FileFolder folder = (FileFolder)this.fileGroups.get(key);
    if ((folder != null) && (folder.getFiles().size() == 0)) this.fileGroups.remove(key);
  }
  
  /**
   * Records which peer the chat screen shows; onChatMessage skips the system notification for this
   * peer while the chat screen is in front.
   */
  public void setChatUser(PeerAddress user) {
    this.chatUser = user;
  }
  
  public void cancelFileNotification() {
    this.notificationManager.cancel(this.fileNotificationId);
  }
  
  /**
   * Responds according to the top task's activity. Outside the app's own screens, it posts the
   * fixed-id background notification that opens the file list; on another screen of the app, it
   * opens the file list; on the file list itself, it does nothing. Any error, such as an empty
   * task list, is only logged.
   */
  public void showFileReceiveNotification(FileRecord node)
  {
    try
    {
      ActivityManager am = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
      ActivityManager.RunningTaskInfo taskinfo = (ActivityManager.RunningTaskInfo)am.getRunningTasks(1).get(0);
      String clsName = taskinfo.topActivity.getClassName();
      Logger.logDebug("activityname->" + taskinfo.topActivity.getClassName());
      Logger.logDebug("activityname->" + taskinfo.topActivity.getPackageName());
      Logger.logDebug("activityname->" + taskinfo.topActivity.getShortClassName());
      
      if (!appActivityNames.containsKey(clsName)) {
        Intent notificationIntent = new Intent(this, FeiGeFileListUI.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        notificationIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        Notification notification = new Notification();
        notification.icon = R.drawable.notify_msg;
        
        String title = "后台正在接收文件...[点击查看]";
        notification.tickerText = title;
        PendingIntent contentIntent = PendingIntent.getActivity(this, this.fileNotificationId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        
        setLatestEventInfo(notification, title, node.name, contentIntent);
        showNotification(this.fileNotificationId, notification);
      }
      else if (!"com.tj.feige.app.FeiGeFileListUI".equals(clsName)) {
        Intent intent = new Intent(getApplicationContext(), FeiGeFileListUI.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  /**
   * super.onDestroy runs first; shutdown then sends the final broadcast, cleans up and normally
   * exits the process.
   */
  @Override
  public void onDestroy()
  {
    super.onDestroy();
    shutdown();
  }
  
  /**
   * Only logs; the service's work starts in onCreate.
   */
  @Override
  public void onStart(Intent intent, int startId)
  {
    super.onStart(intent, startId);
    Logger.logDebug("messageService-->onStart");
  }
}
