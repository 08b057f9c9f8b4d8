/*
 * Lets the user browse the device's folders or an app list and returns a choice to the screen that
 * started it, with the opt extra setting the mode. Mode 20 returns the current folder with result
 * 1; mode 10000 saves incoming file records into the current folder with result 10000; any other
 * mode returns up to ten checked entries and their recipients with result 2. rootType picks the
 * tree (1 SD card, 2 phone, 4 apps), savedPaths remembers a folder per tree, and pathList shows
 * the trail of folders from the root down. Folder and app loads run through loadWithProgress with
 * task and callback objects.
 */
package com.tj.feige.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.tj.feige.app.core.CoreConstants;
import com.tj.feige.app.core.adapter.DirectoryAdapter;
import com.tj.feige.app.core.adapter.IconListAdapter;
import com.tj.feige.app.core.model.FileEntry;
import com.tj.feige.app.core.model.FileRecord;
import com.tj.feige.app.core.model.PeerAddress;
import com.tj.feige.app.core.myview.TouchMenuHelper;
import com.tj.feige.app.utils.CommonUtils;
import com.tj.feige.app.utils.Logger;
import com.tj.feige.app.utils.StringUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Taps and long taps from both the file list and the trail list reach one pair of handlers, which
 * tell the lists apart by reference.
 */
public class FeiGeDirUI extends FeiGeBaseUI implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
 
	ListView fileList;

	private ListView pathList; 

	Button selectAllButton, confirmButton;

	ImageButton plusButton;

	LinearLayout pathContainer=null; 
 
	int selectedIndex; 

	/**
	 * Flipped between 1 and 2 by prepareContentView before each reload.
	 */
	int sortOrder=1;

	/**
	 * Current tree, using the same codes as SD_TYPE, PHONE_TYPE and APP_TYPE.
	 */
	int rootType=1;

	/**
	 * Last folder per rootType, keyed by the boxed int; filled by switchRoot and by the stored
	 * start folder in loadInterstitialAd.
	 */
	private HashMap savedPaths = new HashMap();

	boolean loaded=false;

	public int option; 

	DirectoryAdapter fileAdapter;

	IconListAdapter pathAdapter; 

	/**
	 * When false, loadInterstitialAd lets a stored start folder or save-as tag override rootType
	 * and the path from savedPaths.
	 */
	boolean fromSaved;

	/**
	 * Set to the start folder's absolute path by loadInterstitialAd; onBackPressed,
	 * prepareContentView and finishWithResult read it as the folder on screen.
	 */
	String currentPath; 

	/**
	 * requestWindowFeature still comes before setContentView, which Android requires. initExtras
	 * finds pathList and reads opt, and loadInterstitialAd needs both, so the calls stay in this
	 * order.
	 */
	@Override
	public void onCreate(final Bundle bundle) {
		super.onCreate(bundle);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.directory);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_bar);
		setTitleText("选择要传送的文件");
		this.initViewsAndAds();
		this.initExtras();
		loadInterstitialAd();
	} 

	private void initViewsAndAds() {
		setMenuProvider(new SortMenuAdapterHelper(this));
	}
 
	final void prepareContentView(){
		// Flips sortOrder, then reloads what is on screen: the app list for rootType 4, or
		// currentPath with opType -1.
		if(this.sortOrder == 1){
			this.sortOrder = 2;
		}else{
			this.sortOrder = 1;
		} 
		if(this.rootType == 4){
			this.getBannerLayout();
		}else{
			File root = new File(currentPath);
			this.loadFolder(root,-1);
		}
	}

	private int SD_TYPE = 1;

	private int PHONE_TYPE = 2;

	private int APP_TYPE = 4;

	/**
	 * 切换根目录
	 * @param fileType
	 */
	@SuppressWarnings("unchecked")
	void switchRoot(int fileType){
		// Saves the folder of the tree being left so a later switch back can start there. With
		// fromSaved false, outside mode 10000 and a stored last path, the reload resets rootType
		// to the app context's stored root.
		this.savedPaths.put(this.rootType,this.currentPath);
		this.rootType = fileType;
		this.loadInterstitialAd();
	}

	public void initLayout() {
	}

	public void initStorage() { 
		selectAllButton.setTag(Boolean.valueOf(false));
		selectAllButton.setText("全选");
	}

	private void initListeners() {
		this.plusButton = (ImageButton) this.findViewById(R.id.plus_btn);
		plusButton.setVisibility(View.VISIBLE);
		plusButton.setOnClickListener(this);
	}
	
	/**
	 * Mode defaults to 20 when no opt extra is given. Modes 20 and 10000 differ only in labels;
	 * every other mode also shows the select-all button and seeds its Boolean tag, which the
	 * select-all handler unboxes.
	 */
	private void initExtras(){
		this.initListeners();
		this.option = this.getIntent().getIntExtra("opt",20);
		this.fileList = (ListView) this.findViewById(R.id.file_list);
		this.fileList.setOnItemLongClickListener(this);
		this.fileList.setOnItemClickListener(this);
		this.confirmButton = (Button) this.findViewById(R.id.select_final);
		this.confirmButton.setOnClickListener(this);
		this.selectAllButton = (Button) this.findViewById(R.id.select_all);
		this.selectAllButton.setOnClickListener(this);
		this.pathContainer = (LinearLayout) this.findViewById(R.id.path_container);
		
		if(this.option == 20){
			this.confirmButton.setText("选择当前目录");
			this.setTitleText("请选择目录");
		}else if(this.option == 10000){
			this.confirmButton.setText("保存到该目录");
			this.setTitleText("另存为");
		}else{
			this.selectAllButton.setVisibility(View.VISIBLE);
			this.selectAllButton.setTag(Boolean.valueOf(false));
			this.confirmButton.setText("确定");
		}
		this.pathList = (ListView) this.findViewById(R.id.path_list);
		this.pathList.setOnItemClickListener(this);
	} 

	@SuppressWarnings("unchecked")
	private void loadInterstitialAd() {
		ArrayList<FileEntry> list = new ArrayList<FileEntry>();
		this.pathAdapter = new IconListAdapter(this,list,this.pathList);
		this.pathList.setAdapter(this.pathAdapter);
		int defaultRoot = this.getAppContext().getCurrentId();
		String lastPath = this.getAppContext().getCurrentValue();
		if(this.option != 10000 && StringUtils.isNotEmpty(lastPath)){
			if(this.fromSaved == false){
				this.rootType = defaultRoot;
				this.savedPaths.put(defaultRoot, lastPath);
			}
		}
		String currentPath = (String) this.savedPaths.get(this.rootType);
		if(this.rootType != 4 && this.option == 10000){
			if(this.fromSaved == false){
				if(StringUtils.isNotEmpty(this.getAppContext().getTag())){
					currentPath = this.getAppContext().getTag();
					this.rootType = this.getAppContext().getTagValue();
				}
			}
		}
		// The app tree is offered only outside save-as mode; in mode 10000, rootType 4 falls
		// through to the folder branch with the phone root.
		if(this.option != 10000 && this.rootType == APP_TYPE){
			FileEntry app = new FileEntry();
			app.type = R.drawable.select_content_appicon;
			app.setName("应用");
			this.pathAdapter.addEntry(app);
			this.getBannerLayout();
		}else{
			if(this.rootType == SD_TYPE){
				FileEntry sd = new FileEntry();
				sd.type = R.drawable.select_content_sdicon;
				sd.setName("SDCARD");
				sd.setPath(AppConfig.sdcardPath);
				sd.setHash(AppConfig.sdcardPath);
				this.pathAdapter.addEntry(sd);
			}else{
				FileEntry sd = new FileEntry();
				sd.type = R.drawable.select_content_comicon;
				sd.setName("手机");
				sd.setPath("/");
				sd.setHash("/");
				this.pathAdapter.addEntry(sd);
			} 
			// An empty path falls back to the tree's root. A deeper path gets its ancestors added
			// after the root entry: for the phone tree and /a/b/c, collectParents returns b then
			// a, the loop adds them as a, b, and the trail scrolls to its end.
			if(StringUtils.isEmpty(currentPath)){
				if(this.rootType == SD_TYPE){
					currentPath = AppConfig.sdcardPath;
				}else{
					currentPath = "/";
				}
			}else if((!AppConfig.sdcardPath.equals(currentPath) && this.rootType == SD_TYPE) ||
					(!"/".equals(currentPath) && this.rootType == PHONE_TYPE)){
				List parents = new ArrayList();
				this.collectParents(new File(currentPath).getParent(), parents);
				for(int i=parents.size() - 1; i >= 0; --i) {
					FileEntry file = (FileEntry) parents.get(i);
					this.pathAdapter.addEntry(file);
				}
				this.pathList.setSelection(this.pathAdapter.getCount());
			}
			File currentFile = new File(currentPath);
			this.currentPath = currentFile.getAbsolutePath();
			this.loadFolder(currentFile, 1);
		}
	} 

	@SuppressWarnings("unchecked")
	private void collectParents(String path,List paths) {
		File parent = new File(path);
		if((AppConfig.sdcardPath.equals(parent.getAbsolutePath()) && this.rootType == SD_TYPE) ||("/".equals(parent.getAbsolutePath()) && this.rootType == PHONE_TYPE)){
			
		}else{
			if(parent.exists()) {
				FileEntry pathEntry = new FileEntry();
				pathEntry.setChecked(false);
				pathEntry.setName(parent.getName());
				pathEntry.type = R.drawable.select_content_appicon;
				pathEntry.setHash(parent.getAbsolutePath());
				paths.add(pathEntry);
			}
			if(parent.getParentFile() != null) {
				String parentPath = parent.getParent();
				this.collectParents(parentPath,paths);
			}
		} 
	} 

	/**
	 * 获取应用列表
	 */
	private void getBannerLayout() {
		this.loadWithProgress("正在获取应用列表...", new InstalledAppsTask(this), new InstalledAppsCallback(this));
	}

	/**
	 * 加载文件夹 
	 * @param currentPath	目标文件夹
	 * @param opType 		操作类型
	 */	
	private void loadFolder(final File currentPath,final int opType) {
		// opType goes to FileListCallback unchanged; callers pass 1 for the start folder and
		// folder taps, 2 for going up, 3 for trail taps and -1 for re-sorting.
		this.loadWithProgress("正在加载目录...", new FileListTask(this, currentPath), new FileListCallback(this, opType, currentPath));
	}

	@Override
	public void onBackPressed() {
		// Back closes the screen on the app tree or at the tree's root; elsewhere it loads the
		// parent folder with opType 2, and does nothing if there is no parent.
		if(this.rootType == this.APP_TYPE){
			this.finish();
		}else{ 
			File currentPath = new File(this.currentPath);
			if((currentPath != null && this.rootType == SD_TYPE && AppConfig.sdcardPath.equals(currentPath.getAbsolutePath())) || 
					(currentPath != null && this.rootType == PHONE_TYPE && "/".equals(currentPath.getAbsolutePath()))){
				 this.finish();
			}else{
				File parent = currentPath.getParentFile();
				if(parent != null) {
					this.loadFolder(parent, 2);
				} 
			} 
		} 
	}

	@Override
	public boolean onItemLongClick(AdapterView parentView, View view, int position, long id) {
		// Returning true consumes the long press, so onItemClick does not also fire. In mode 20
		// only folders are picked, so long presses there select nothing.
		this.selectedIndex = position;
		if(this.fileList == parentView && this.option != 20){
			this.fileAdapter.onItemClicked(position);
		} 
		return true;
	}

	@Override
	public void onItemClick(AdapterView parentView, View view, int position, long id) {
		// An unchecked entry is opened as a folder through the path in its hash; a checked one is
		// unchecked instead, so after a long press selects an item, a tap clears it rather than
		// opening it. Trail taps are ignored on the app tree.
		this.selectedIndex = position;
		if(this.fileList == parentView) {
			FileEntry file = this.fileAdapter.getEntry(position);
			if(file.getChecked() == false){
				File nextPath = new File(file.getHash());
				this.loadFolder(nextPath,1);
			}else{
				this.fileAdapter.toggleChecked(position);
			}
		}else if(this.pathList == parentView && this.rootType != APP_TYPE){
			FileEntry path = this.pathAdapter.getEntry(position); 
			Logger.logDebug(path.getHash());
			this.loadFolder(new File(path.getHash()),3);
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public void onClick(final View view) {
		if(this.confirmButton == view){
			Intent intent = new Intent();
			// The last trail entry stands for the folder on screen; its hash holds the absolute
			// path used below.
			FileEntry entry = this.pathAdapter.getLast();
			intent.putExtra("path", entry.getPath());
			intent.putExtra("filepath", entry.getHash());
			if(this.option == 20) {
				this.setResult(1, intent);
				this.finish();
			}else if(this.option == 10000){
				// In mode 10000 the destination is that hash, the files extra must hold FileRecord
				// objects, and nothing happens without it.
				final String path = entry.getHash();
				Object saveTo = this.getIntent().getSerializableExtra("files");
				if(saveTo != null){
					File saveFile = new File(path);
					if(saveFile.canWrite() == false){
						//提示没有写入权限
						CommonUtils.showToast(this, "你没有访问该目录的权限", 1);
					}else{
						final ArrayList records = (ArrayList) saveTo;
						final ArrayList willDeleteRecords = new ArrayList();
						StringBuffer names = new StringBuffer();
						// Records whose names already exist in the destination are listed and kept
						// for the overwrite question; for records a.txt and b.txt where only a.txt
						// exists, names holds a.txt and a line break, and one record is kept.
						for(int i=0; i< records.size(); ++i) {
							FileRecord record = (FileRecord) records.get(i);
							String fileName = record.name;
							String filePath = path + File.separator + fileName;
							File file = new File(filePath);
							if(file.exists()){
								names.append(fileName+"\r\n");
								willDeleteRecords.add(record);
							} 
						}
						if(willDeleteRecords.size() > 0){
							AlertDialog.Builder builder = new AlertDialog.Builder(this);
							builder.setIcon(android.R.drawable.ic_dialog_alert);
							builder.setTitle("是否覆盖");
							builder.setMessage("以下文件\r\n" + names.toString() + "已经存在,是否覆盖?\r\nPS:不覆盖则生成相近的新文件名.");
							// Both choices remember the save path together with its root type.
							builder.setPositiveButton("覆盖", new OverwriteConfirmListener(this, willDeleteRecords, records, path));
							builder.setNegativeButton("不覆盖", new ReturnConfirmListener(this, records, path));
							builder.show();
						} else {
							// With no clash, the folder and rootType are stored as the save-as tag
							// that loadInterstitialAd reads next time, and the records go back
							// unchanged under fileNodes with result 10000, which FeiGeChatUI
							// passes to handleFileGroup.
							this.getAppContext().setTagWithValue(path, rootType);
							intent = new Intent();
							intent.putExtra("fileNodes", records);
							setResult(10000, intent);
							FeiGeDirUI.this.finish();
						} 
					} 
				}
			}else{
				// Other modes send one to ten checked entries; recipients come from a single user
				// extra wrapped in a list, a users extra passed on as it is, or, with neither, the
				// recipient dialog.
				ArrayList files = this.fileAdapter.getCheckedItems();

				if(files.size() == 0){
					CommonUtils.showToast(this, "请选择要传送的文件");
				}else if(files.size() > 10){
					CommonUtils.showToast(this, "每次最多只能发送10个文件!");
				}else{
					intent.putExtra("files",files);
					Serializable single = this.getIntent().getSerializableExtra("user");
					Serializable multi = this.getIntent().getSerializableExtra("users");
					if(single != null){
						PeerAddress chatUser = (PeerAddress) single;
						ArrayList users = new ArrayList();
						users.add(chatUser);
						intent.putExtra("users",users);
						this.finishWithResult(intent);
					}else if (multi != null){
						intent.putExtra("users",multi);
						this.finishWithResult(intent);
					}else{
						//选择接受用户信息
						this.showRecipientDialog(intent);
					}
				} 
			} 
		}else if(this.selectAllButton == view){
			// The tag holds whether everything is selected now: the adapter gets its inverse, the
			// tag flips, and the label changes to 返回 after selecting all and back to 全选 after
			// clearing.
			Boolean selectAll = (Boolean) this.selectAllButton.getTag();
			this.fileAdapter.selectAll(!selectAll.booleanValue());
			this.selectAllButton.setTag(Boolean.valueOf(!selectAll.booleanValue()));
			if(this.selectAllButton.getText().equals("返回")){
				this.initLayout();
			}
			if(selectAll == true){
				this.selectAllButton.setText("全选");
			}else{
				this.selectAllButton.setText("返回");
			}
		}else if(view == this.plusButton){
			disableBanner();
		}
	}

	TouchMenuHelper popupMenu;

	private void disableBanner() {
		// Built on first use with a MenuDataProvider and reused after that.
		if (popupMenu == null) {
			popupMenu = new TouchMenuHelper(this, new MenuDataProvider(this));
		}
		popupMenu.showBelow(plusButton);
	}

	//回调文件操作结果
	private void finishWithResult(Intent uintent){
		// Result code 2 is what FeiGeChatUI reads as files to send; storing rootType and
		// currentPath lets the next opening outside save-as start in this folder.
		this.setResult(2, uintent);
		this.getAppContext().putCurrentValue(this.rootType, this.currentPath);
		this.finish();
	}

	@Override
	protected void onPostSetup() {
		refreshAds();
	}
	

	// 发送文件给同网络的用户
	@SuppressWarnings("unchecked")
	void showRecipientDialog(final Intent intent){
		// Peers are copied into an array once, so labels, selections and the confirm loop share
		// the same indexes even if the service's user list changes while the dialog is open.
		final PeerAddress[] peers = (PeerAddress[]) this.messageService.getUsers().toArray(new PeerAddress[0]);
		String[] labels = new String[peers.length];
		final boolean[] selections = new boolean[peers.length];
		for(int i=0; i < peers.length; ++i) {
			String ip = peers[i].getIp();
			// A peer whose IP equals CoreConstants.emptyString gets the self label; every other
			// peer shows its name and IP in brackets.
			if(StringUtils.isNotEmpty(ip) && ip.equals(CoreConstants.emptyString)){
				labels[i] = String.valueOf(peers[i].getName()) + " [自己]";
			}else{
				labels[i] = String.valueOf(peers[i].getName()) + " [" + ip +"]";
			} 
		}
		final ArrayList selectUsers = new ArrayList();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请选择接收人");
		builder.setMultiChoiceItems(labels, selections, new DialogInterface.OnMultiChoiceClickListener(){
			public void onClick(DialogInterface dialog,int which,boolean isChecked){
				selections[which] = isChecked;
			} 
		});
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog,int which) {
				// Checked peers are collected in list order, and the screen finishes even when
				// none is checked, with users then an empty list; cancel only closes the dialog.
				for(int i=0; i < selections.length; ++i){
					if(selections[i] == true) selectUsers.add(peers[i]); 
				}
				intent.putExtra("users",selectUsers); 
				finishWithResult(intent);
			} 
		});
		builder.setNegativeButton("取消",null); 
		builder.create().show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (this.fileAdapter != null) {
			this.fileAdapter.recycle();
		}
	}

}
