/*
 * Opens a text file for viewing or editing: a path from the intent, a newly generated note path,
 * or a file URI that is always read-only. The charset is GBK for .note files, otherwise detected
 * from at most the first 1000 bytes. In read-only mode, files over 10000 bytes stop after 50 lines
 * and keep the reader open, so scrolling to the bottom loads the rest through NoteLoadTask and
 * appendText. On back or onOpened, edited text is written in the same charset and the result code
 * is set, and the widget service is notified when the activity came from the widget.
 */
package org.veldevia.yslf.billlist.note_book;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import cpdetector.io.ASCIIDetector;
import cpdetector.io.CodepageDetectorProxy;
import cpdetector.io.JChardetFacade;
import cpdetector.io.ParsingDetector;
import cpdetector.io.UnicodeDetector;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

import org.veldevia.yslf.billlist.R;
import org.veldevia.yslf.billlist.tools.all.StaticMethod;
import org.veldevia.yslf.billlist.tools.base.BaseTSActivity;
import org.veldevia.yslf.billlist.tools.utils.NoteTool;
import org.veldevia.yslf.billlist.tools.view.BorderScrollView;

public class NoteWriteActivity extends BaseTSActivity implements BorderScrollView.OnScrollChangedListener {
	/**
	 * Written in place of an empty note and turned back into "" on read.
	 */
	private static final String EMPTY_TEXT="　";
	private static final String CACHE_PATH="/TrueSelf/BillList/note_book/cache/cache.cache";
	private LinearLayout ll_bg;
	private EditText et_text;
	/**
	 * Non-null while unread content remains; closed and nulled once the file is fully read.
	 */
	private BufferedReader buffer_reader;//缓冲文本阅读
	/**
	 * Last loaded or saved text; write compares against it to skip unchanged saves.
	 */
	private String text="";
	private String text_code="GBK";
	private String path="";
	private boolean only_read=false;//强制只读
	private boolean hasWriteNewText;//写入了新内容
	
	private Drawable et_bg_old=null;
	/**
	 * Stops more than one background load from starting at a time.
	 */
	private boolean is_loading=false;
	
	@Override
	protected int getLayoutId() {
		return R.layout.noteact_write;
	}


	@Override
	protected void afterCreate() {
		setTitle("记事");
		showBackButton();
		showMenuButton();
		initMessage();
		ll_bg=bind(R.id.noteact_layout);
		et_text=bind(R.id.noteact_edit);
		BorderScrollView bsv=bind(R.id.noteact_scroll);
		bsv.setOnScrollChangedListener(this);
		// only_read is only known after initMessage, and the views must be bound before read fills
		// the editor.
		if(only_read){
			et_text.setEnabled(false);
			changeReadBg();
		}
		read();
	}

	private void initMessage() {
		String title=getIntent().getStringExtra("title");
		path=getIntent().getStringExtra("path");
		only_read=getIntent().getBooleanExtra("only_read", false);
		if(TextUtils.isEmpty(path)){
			path=Environment.getExternalStorageDirectory().getAbsolutePath()+"/TrueSelf/BillList/note_book/note/"+NoteTool.getNewNoteName();
		}
		// A data URI overrides any path extra and forces read-only; the title is the file name
		// without its extension, e.g. "/sdcard/a/list.txt" gives "list".
		Uri uri=this.getIntent().getData();
		if(uri!=null){
			path=uri.getPath();
			only_read=true;
			title=path.substring(path.lastIndexOf("/")+1);
			if(title.contains(".")){
				title=title.substring(0, title.lastIndexOf("."));
			}
		}
		if(!TextUtils.isEmpty(title)){
			setTitle(title);
		}
	}
	
	private String getCodeString(String path) {
		if(path.endsWith(".note")){
			return "GBK";
		}
		final CodepageDetectorProxy detector = CodepageDetectorProxy.getInstance();
		detector.add(new ParsingDetector(false));
		detector.add(JChardetFacade.getInstance());
		detector.add(ASCIIDetector.getInstance());
		detector.add(UnicodeDetector.getInstance());
		// Large files are detected from a truncated cache copy rather than read whole.
		File f=copyFileOrReturn(new File(path));
		Charset charset;
		String charset_str;
		try {
			charset = detector.detectCodepage(f.toURI().toURL());
			StaticMethod.showLog("charset name:"+charset.name());
		} catch (Exception e) {
			charset=null;
		}
		if(charset!=null){
			charset_str=charset.name();
		}else{
			charset_str="GBK";
		}
		if(charset_str.equals("windows-1252")){
			charset_str="Unicode";
		}else if(charset_str.equals("EUC-JP")){
			charset_str="GBK";
		}else if(charset_str.equals("Big5")){
			charset_str="GBK";
		}
		return charset_str;
	}

	private void read(){
		try {
			text_code=getCodeString(path);
			File file=new File(path);
			FileInputStream in=new FileInputStream(file);
			InputStreamReader input=new InputStreamReader(in,text_code);
			buffer_reader=new BufferedReader(input);
			String ss;
			StringBuilder sb=new StringBuilder();
			int max_read_lines=50;//最大读取行数(only_read下生效)
			int lines_count=0;//行数统计
			// available() serves as the file size here, so only files over 10000 bytes are cut
			// short.
			boolean get_max_limit=in.available()>10000;//大于10000字节才阻断读取
			while((ss=buffer_reader.readLine())!=null){
				sb.append(ss).append("\n");//每行末尾都加\n
				lines_count++;
				// Breaking here leaves the reader positioned after the last line read, ready for
				// later loading.
				if(only_read&&get_max_limit&&lines_count>=max_read_lines){
					break;
				}
			}
			text=sb.toString();
			// The reader stays open only when read-only reading stopped early with lines left.
			if(!only_read||ss==null){
				buffer_reader.close();
				buffer_reader=null;
			}
			is_loading=false;
		} catch (Exception e) {
			text="";
			if(new File(path).exists()){//读取失败时只读，以免覆盖原文件
				only_read=true;
				et_text.setEnabled(false);
			}
		}
		// Each line was given a trailing "\n", so a complete read has exactly one extra; a partial
		// read keeps it because more lines will follow.
		if(buffer_reader==null&&text.endsWith("\n")){//读取完毕时去除多余换行
			text=text.substring(0, text.length()-1);//去除多余的\n
		}
		if(EMPTY_TEXT.equals(text)){//首先识别空文档
			text="";
		}
		et_text.setText(text);
	}
	/**
	 * Returns the original file if it is under 10000 bytes or on any error; otherwise copies the
	 * first 1000 bytes into the cache file and returns that copy.
	 */
	private File copyFileOrReturn(File f){
		try {
			InputStream in=new FileInputStream(f);
			if(in.available()<10000){//大于10k才复制
				in.close();
				return f;
			}
			File dest=new File(Environment.getExternalStorageDirectory(),CACHE_PATH);
			File parent=dest.getParentFile();
			if(!parent.exists()){
				parent.mkdirs();
			}
			FileOutputStream out=new FileOutputStream(dest);
			BufferedInputStream bin = new BufferedInputStream(in); 
			BufferedOutputStream bout = new BufferedOutputStream(out); 
			int tmp;
			int max_len=1000;//只需要1000个字节就够了
			int copyed_count=0;//只复制1000个字节
			// The count check runs after each read, so exactly 1000 bytes are written and one more
			// byte is read and dropped.
			while((tmp = bin.read()) != -1&&(copyed_count++)<max_len) { 
			    bout.write(tmp); 
			}
			bin.close();
			bout.close();
			return dest;
		} catch (Exception e) {
			return f;
		}
	}
	private void write(){
		String cuttent_text=et_text.getText().toString();
		// No save also means no widget update, because hasWriteNewText stays false.
		if(text.equals(cuttent_text)){//文档没改变则不自动保存
			hasWriteNewText=false;
			return;
		}
		text=cuttent_text;
		try {
			if(TextUtils.isEmpty(text)){//写文档前判断是否为空
				text=EMPTY_TEXT;
			}
			File f=new File(path);
			if(!f.getParentFile().exists()){
				f.getParentFile().mkdirs();
			}
			FileOutputStream output=new FileOutputStream(path);
			// Encoding with the charset used for reading keeps the file's original encoding.
			output.write(text.getBytes(text_code));
			output.flush();
			output.close();
			// Tells the calling NoteFragment that the note changed.
			setResult(NoteFragment.CODE_ALERT);
			hasWriteNewText=true;
			Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			hasWriteNewText=false;
			Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_MENU){
			showContextMenu();
		}
		return super.onKeyUp(keyCode, event);
	}
	/**
	 * The fourth option is offered only when editable. "Copy all" copies text, the last loaded or
	 * saved content, not unsaved edits.
	 */
	@Override
	public void showContextMenu() {
		String[] one={"全部复制","切换背景","切换全屏"};
		String[] two={"全部复制","切换背景","切换全屏","退出但不保存"};
		String[] choose;
		if(!only_read){
			choose=two;
		}else{
			choose=one;
		}
		new AlertDialog.Builder(this).setItems(choose, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					cmb.setText(text);
					showToast("已复制原始文本");
					break;
				case 1:changeReadBg();break;
				case 2:changeReadScreen();break;
				case 3:
					// Setting only_read makes the save paths in onBackPressed and onOpened skip
					// writing.
					only_read=true;
					finish();
					break;
				default:break;
				}
				
			}
		}).show();
	}
	/**
	 * The original background is remembered on first use, and each call toggles between it and the
	 * read color by comparing references.
	 */
	private void changeReadBg() {
		if(et_bg_old==null){
			et_bg_old=ll_bg.getBackground();
		}
		if(ll_bg.getBackground()==et_bg_old){
			ll_bg.setBackgroundResource(R.color.note_write_read_bg);
		}else{
			ll_bg.setBackgroundDrawable(et_bg_old);
		}
	}

	private void changeReadScreen() {
		View title_bar=getTitleBar();
		if(title_bar.getVisibility()==View.GONE){
			title_bar.setVisibility(View.VISIBLE);
		}else{
			title_bar.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		if(buffer_reader!=null){
			try {
				buffer_reader.close();
			} catch (Exception e) {}
		}
		super.onDestroy();
	}

	@Override
	public void onScrollChanged(int x, int y, int oldx, int oldy) {
	}

	@Override
	public void onScrollBottom() {
		// Loading only continues while a reader is left open. is_loading is cleared in appendText
		// once a chunk arrives.
		if(buffer_reader!=null){
			synchronized (NoteWriteActivity.class) {
				if(!is_loading){
					is_loading=true;
					new NoteLoadTask(this, buffer_reader).execute();//异步加载剩余内容
				}
			}
		}
	}

	@Override
	public void onScrollTop() {
	}
	/**
	 * Adding to text as well as to the editor keeps loaded content from looking like an unsaved
	 * edit. When end is true, the reader is closed so further scrolling loads nothing.
	 */
	public void appendText(String ss,boolean end){
		text+=ss;
		et_text.append(ss);
		is_loading=false;
		if(end){
			try {
				buffer_reader.close();
			} catch (Exception e) {}
			buffer_reader=null;
		}
	}

	@Override
	public void onOpened() {
		if(!only_read){
			write();
			updatewidget();//写出后需要通知改变小部件显示
		}
		super.onOpened();
	}

	@Override
	public void onBackPressed() {
		if(!only_read){
			write();
			updatewidget();//写出后需要通知改变小部件显示
		}
		super.onBackPressed();
	}
	/**
	 * The service is started only after a real save, and only if the activity was opened with the
	 * widget extra set.
	 */
	public void updatewidget(){
		if(!hasWriteNewText){
			return;
		}else if(!getIntent().getBooleanExtra("widget", false)){
			return;
		}
		Intent intent=new Intent(this,NoteBigService.class);
		intent.setAction("TRUESELF_NOTEBOOK_UPDATE_SERVICE");
		startService(intent);
	}
}
