/*
 * Keeps per-stage local and global high-score tables in libGDX Preferences and mirrors them in
 * memory as mStages, where stage and position are both 1-based on disk and 0-based in the arrays.
 * Local entries carry an MD5 checksum of name, value and mScoresVersion, and getHiScoreValue wipes
 * any local slot whose checksum no longer matches. startSync runs a background state machine: it
 * downloads the global XML table, sends local scores that would enter it, downloads it again, then
 * stops. initialize must run before saveHiScore or a sync, because both write into mStages.
 */
package com.fenrotor.woodbridges;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.PauseableThread;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class Scores {

	private int mHighScoresListSize;

	private int mMaxStageNr;
	/**
	 * Mixed into every checksum, so changing this value makes every stored local score fail its
	 * check and be reset to zero on the next read.
	 */
	private String mScoresVersion = "2";
	private PauseableThread syncLoop = null;
	private String mUrlScoresString = "http://www.scores.example/scores/woodbridges.php";

	private long mStartTime;
	/**
	 * Milliseconds, used both as the deadline for the whole sync measured from startSync and as
	 * the connect and read timeout of each HTTP request.
	 */
	private int mTimeOut;
	private final int STATE_GET_1 = 1;
	private final int STATE_SYNC = 2;
	private final int STATE_GET_2 = 3;
	private final int STATE_END = 4;
	/**
	 * Advanced by the sync thread, one step per pass of its runnable.
	 */
	private int mState;
	
	/**
	 * Prefixes of the Preferences names; each stage is stored under prefix + "." + stageNr, for
	 * example "local.3" for stage 3 with a prefix of "local".
	 */
	private String mPreferencesLocal;
	private String mPreferencesGlobal;
	
	public Array<ScoreStage> mStages; 
	
	Scores(int timeOut, String preferencesLocal, String preferencesGlobal) {
		mTimeOut = timeOut;
		mPreferencesLocal = preferencesLocal;
		mPreferencesGlobal = preferencesGlobal;
	}
	
	/**
	 * Loads every slot of every stage from Preferences; reading local values goes through the
	 * checksum test, so tampered slots are reset on disk during this call.
	 */
	public void initialize(int highScoresListSize, int maxStageNr) {
		mHighScoresListSize = highScoresListSize;
		mMaxStageNr = maxStageNr;
		
		mStages = new Array<ScoreStage>();
		
		for (int cntStage = 0; cntStage < mMaxStageNr; cntStage++) {
			ScoreStage newStage = new ScoreStage();
			newStage.mItems = new Array<ScoreItem>();
			for (int cnt = 0; cnt < mHighScoresListSize; cnt++) {
				ScoreItem newItem = new ScoreItem();
				newItem.mNameLocal = getHiScoreName(cnt + 1, cntStage + 1, true);
				newItem.mValueLocal = getHiScoreValue(cnt + 1, cntStage + 1, true);
				newItem.mNameGlobal =  getHiScoreName(cnt + 1, cntStage + 1, false);
				newItem.mValueGlobal = getHiScoreValue(cnt + 1, cntStage + 1, false);
				newStage.mItems.add(newItem);
			}
			mStages.add(newStage);
		}
	}

	public long getProgressTime() {
		return System.currentTimeMillis() - mStartTime;
		
	}
	
	/**
	 * Copies the field first because the sync thread may set it to null through stopSync at any
	 * moment.
	 */
	public boolean isAlive() {
		PauseableThread loop = syncLoop;
		return (loop == null ? false : loop.isAlive());
	}
	
	/**
	 * PauseableThread calls the runnable over and over until stopped, so each call performs one
	 * state step and then sleeps 100 ms. Only STATE_GET_1 can end the run early, by going straight
	 * to STATE_END when the first download fails. The deadline is checked after every step: with a
	 * timeout of 5000 the thread stops 5 s after this call even mid-sequence.
	 */
	public void startSync() {
		mStartTime = System.currentTimeMillis();
		mState = STATE_GET_1;
		
		if (syncLoop == null) {
			syncLoop = new PauseableThread(new Runnable() {
				public void run(){
					switch (mState) {
						case STATE_GET_1:
							if (getGlobalScores()) mState = STATE_SYNC;
							else mState = STATE_END;
							break;
						case STATE_SYNC:
							if (syncGlobalScores()) mState = STATE_GET_2;
							else mState = STATE_END;
							break;
						case STATE_GET_2:
							getGlobalScores();
							mState = STATE_END;
							break;
						case STATE_END:
							stopSync();
							break;
					}
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {}
					
					if (mStartTime + mTimeOut <= System.currentTimeMillis())
						stopSync();
				}
			});
			syncLoop.start();
		} else {
            // A thread that already exists is only resumed, and the state reset above makes it
            // restart from the first download.
            if (syncLoop.isAlive() && syncLoop.isPaused())
            	syncLoop.onResume();
        }
	}

	/**
	 * Nulls the field so the next startSync builds a new thread instead of resuming a stopped one.
	 */
	public void stopSync() {
		if (syncLoop != null) {
			syncLoop.stopThread();
			syncLoop = null;
		}
	}
	
	/**
	 * Only the Preferences are cleared; mStages keeps its old values until initialize is called
	 * again.
	 */
	public void clear(boolean isLocal) {
		for (int cnt = 0; cnt < mMaxStageNr; cnt++) {
			Preferences preferences = Gdx.app.getPreferences((isLocal ? mPreferencesLocal : mPreferencesGlobal) + "." + (cnt + 1));
			preferences.clear();
		}
	}
	
	//Get minimal high-score
	public long getMinHighScore(boolean isLocal, int stageNr) {
		// Returns the smallest stored value over all positions, with an empty slot counting as 0;
		// for values 500, 300 and an empty slot the result is 0. It stays -1 only when the list
		// size is zero.
		long ret = -1;
		Preferences preferences = Gdx.app.getPreferences((isLocal ? mPreferencesLocal : mPreferencesGlobal) + "." + stageNr);
		int cnt = 1;
		while (cnt <= mHighScoresListSize) {
			long scoreValue = preferences.getLong("SCORE_VALUE_" + cnt++, 0);
			if (ret == -1) ret = scoreValue;
			if (scoreValue <= ret) ret = scoreValue;
		}
		return ret;
	}
	
	//Get hi-score item name
	public String getHiScoreName(int pos, int stageNr, boolean isLocal) {
		Preferences preferences = Gdx.app.getPreferences((isLocal ? mPreferencesLocal : mPreferencesGlobal) + "." + stageNr);
		String scoreName = preferences.getString("SCORE_NAME_" + pos, "-----");
		// Names are cut to at most 8 characters for display.
		if (scoreName.length() >= 8)
			scoreName = scoreName.substring(0, 8);
			
		return scoreName;
	}
	
	//Get hi-score item value
	public long getHiScoreValue(int pos, int stageNr, boolean isLocal) {
		Preferences preferences = Gdx.app.getPreferences((isLocal ? mPreferencesLocal : mPreferencesGlobal) + "." + stageNr);
		long ret = preferences.getLong("SCORE_VALUE_" + pos, 0); 
		// Only local slots with a positive value are checked; global slots and zero values are
		// returned unchecked.
		if (ret > 0 && isLocal) {
			String scoreCHK = preferences.getString("SCORE_CHK_" + pos, "");
			String tmpCHK = md5(preferences.getString("SCORE_NAME_" + pos) + "-:+" + ret + "-:+" + mScoresVersion);
			if (scoreCHK.compareTo(tmpCHK) != 0) {
				preferences.putString("SCORE_NAME_" + pos, "-----");
				preferences.putLong("SCORE_VALUE_" + pos, 0);
				preferences.putString("SCORE_CHK_" + pos, "");
				preferences.flush();
				ret = 0;
			}		
		}
		return ret;
	}
	
	//Set new hi-score item
	public void saveHiScore(String newName, long newValue, int stageNr) {
		Preferences preferences = Gdx.app.getPreferences(mPreferencesLocal + "." + stageNr);
		int cnt = 1;
		//Find position to insert and save
		int to = mHighScoresListSize - 1;
		while (cnt <= mHighScoresListSize) {
			long scoreValue = preferences.getLong("SCORE_VALUE_" + cnt, 0);
			if (newValue > scoreValue) {
				//Move down items
				for (int cntScores = to; cntScores >= cnt; cntScores--) {
					String scoreName = preferences.getString("SCORE_NAME_" + cntScores, "-----");
					scoreValue = preferences.getLong("SCORE_VALUE_" + cntScores, 0);
					preferences.putString("SCORE_NAME_" + (cntScores + 1), scoreName);
					preferences.putLong("SCORE_VALUE_" + (cntScores + 1), scoreValue);
					preferences.putString("SCORE_CHK_" + (cntScores + 1), md5(preferences.getString("SCORE_NAME_" + (cntScores + 1)) + "-:+" + preferences.getLong("SCORE_VALUE_" + (cntScores + 1)) + "-:+" + mScoresVersion));
					preferences.flush();
					if (scoreName.length() >= 8)
						scoreName = scoreName.substring(0, 8);
					
					mStages.get(stageNr - 1).mItems.get(cntScores).mNameLocal = scoreName;
					mStages.get(stageNr - 1).mItems.get(cntScores).mValueLocal = scoreValue;
				}
				if ("".equals(newName))
					preferences.putString("SCORE_NAME_" + cnt, "-----");
				else {
					if (newName.length() >= 8)
						newName = newName.substring(0, 8);
					preferences.putString("SCORE_NAME_" + cnt, newName);
				}
				preferences.putLong("SCORE_VALUE_" + cnt, newValue);
				preferences.putString("SCORE_CHK_" + cnt, md5(preferences.getString("SCORE_NAME_" + cnt) + "-:+" + preferences.getLong("SCORE_VALUE_" + cnt) + "-:+" + mScoresVersion));
	
				preferences.flush();
				
				mStages.get(stageNr - 1).mItems.get(cnt - 1).mNameLocal = newName;
				mStages.get(stageNr - 1).mItems.get(cnt - 1).mValueLocal = newValue;
				
				//Exit loop
				cnt = mHighScoresListSize + 1;
			}
			cnt++;
		}
	}	
	
	/**
	 * Returns the text of the first element with that tag; a missing tag or empty element throws
	 * inside the try, which yields "".
	 */
	private static String getTagValue(String sTag, Element eElement) {
		String sNodeValue = "";
		try {
	        NodeList nlList = eElement.getElementsByTagName(sTag).item(0).getChildNodes();
	        Node nValue = nlList.item(0);
	        sNodeValue = nValue.getNodeValue();
		} catch (Exception e) {}
		return sNodeValue;
	}
	
	/**
	 * Builds lowercase hex, two digits per digest byte, high nibble first; if either exception is
	 * thrown the result is whatever was appended before it.
	 */
	private String md5(final String s) {
	    final String MD5 = "MD5";
	    StringBuilder sbMd5Hash = new StringBuilder();
	    try {
	        // Create MD5 Hash
	        MessageDigest digest = MessageDigest.getInstance(MD5);
	        digest.update(s.getBytes("UTF-8"));
	        byte messageDigest[] = digest.digest();

	        // Create Hex String
	        for (byte element : messageDigest) {
	            sbMd5Hash.append(Character.forDigit((element >> 4) & 0xF, 16));
	            sbMd5Hash.append(Character.forDigit((element & 0xF), 16));
	        }
	    }
	    catch (NoSuchAlgorithmException e) {}
		catch (UnsupportedEncodingException e) {}
	    return sbMd5Hash.toString().toLowerCase();
	}
	
	/**
	 * Sends the score as a GET query whose chk uses the same name, value and version formula as
	 * the local checksums; the response is read to the end and discarded, and any error is
	 * ignored.
	 */
	private void sendGlobalScore(String newName, int stageNr, long newValue) {
		try {
			String params = "?name=" + URLEncoder.encode(newName, "UTF-8") + "&stage=" + stageNr + "&score=" + newValue + "&chk=" + md5(newName + "-:+" + newValue + "-:+" + mScoresVersion);
			URL url = new URL(mUrlScoresString + params);
            URLConnection conn = url.openConnection();
            conn.setConnectTimeout(mTimeOut);
            conn.setReadTimeout(mTimeOut);
            BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            while ((in.readLine()) != null) {
            }
            in.close();
		} catch (MalformedURLException e) {
		} catch (IOException e) {
		}
	}
	
	/**
	 * True only when some global slot of the stage holds exactly this name and value.
	 */
	private boolean checkExistenceGlobal(String name, long score, int stageNr) {
		Preferences preferences = Gdx.app.getPreferences(mPreferencesGlobal + "." + stageNr);
		for (int cnt = 0; cnt < mHighScoresListSize; cnt++) {
			if (name.equals(preferences.getString("SCORE_NAME_" + (cnt + 1))) && score == preferences.getLong("SCORE_VALUE_" + (cnt + 1)))
				return true;
		}
		return false;
	}
	
	/**
	 * Per stage, a local entry is sent only if it beats the global minimum, is not already in the
	 * global table and still has a valid checksum. Always returns true, so the state machine
	 * always goes on to the second download.
	 */
	private boolean syncGlobalScores() {
		for (int cntStage = 0; cntStage < mMaxStageNr; cntStage++) {
			Preferences preferences = Gdx.app.getPreferences(mPreferencesLocal + "." + (cntStage + 1));
			long globaMinScore = getMinHighScore(false, cntStage + 1);
			for (int cnt = 0; cnt < mHighScoresListSize; cnt++) {
				if (globaMinScore < preferences.getLong("SCORE_VALUE_" + (cnt + 1)))
				if (!checkExistenceGlobal(preferences.getString("SCORE_NAME_" + (cnt + 1)), preferences.getLong("SCORE_VALUE_" + (cnt + 1)), cntStage + 1)) {
					String tmpCHK = md5(preferences.getString("SCORE_NAME_" + (cnt + 1)) + "-:+" + preferences.getLong("SCORE_VALUE_" + (cnt + 1)) + "-:+" + mScoresVersion);
					if (tmpCHK.compareTo(preferences.getString("SCORE_CHK_" + (cnt + 1))) == 0) {
						sendGlobalScore(preferences.getString("SCORE_NAME_" + (cnt + 1)), cntStage + 1, preferences.getLong("SCORE_VALUE_" + (cnt + 1)));
					}
				}
			}
		}
		return true;
	}
	
	/**
	 * Seeded from the clock, so each request gets a different query value.
	 */
	private String randomString() {
		Random r = new Random(System.currentTimeMillis());
        return "" + Math.abs(r.nextLong());
	}
	
	/**
	 * Each item element needs position, name, score and stage; a missing or non-numeric one makes
	 * parseInt or parseLong throw, and a stage or position outside the table makes mStages.get
	 * throw. Any exception returns false, but items before the bad one stay written. True means
	 * the whole document was processed.
	 */
	private boolean getGlobalScores() {
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// Refuse DTDs where the parser supports it, so no external entities are resolved
			try {
				dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException e) {}
			dbf.setExpandEntityReferences(false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			URL url = new URL(mUrlScoresString + "?nocache=" + randomString());
            URLConnection conn = url.openConnection();
            conn.setConnectTimeout(mTimeOut);
            conn.setReadTimeout(mTimeOut);
            Document doc = db.parse(conn.getInputStream());
            doc.getDocumentElement().normalize();
			NodeList nList = doc.getElementsByTagName("item");
			for (int temp = 0; temp < nList.getLength(); temp++) {
				Node nNode = nList.item(temp);
				if (nNode.getNodeType() == Node.ELEMENT_NODE) {
					Element eElement = (Element) nNode;
					int pos = Integer.parseInt(getTagValue("position", eElement));
					String name = getTagValue("name", eElement);
					long score = Long.parseLong(getTagValue("score", eElement));
					int stage = Integer.parseInt(getTagValue("stage", eElement));
					Preferences preferences = Gdx.app.getPreferences(mPreferencesGlobal + "." + stage);
					preferences.putString("SCORE_NAME_" + pos, name);
					preferences.putLong("SCORE_VALUE_" + pos, score);
					preferences.flush();
					if (name.length() >= 8)
						name = name.substring(0, 8);
					
					mStages.get(stage - 1).mItems.get(pos - 1).mNameGlobal = name;
					mStages.get(stage - 1).mItems.get(pos - 1).mValueGlobal = score;
				}
			}
			return true;
		} catch (ParserConfigurationException e) {
		} catch (SAXException e) {
		} catch (IOException e) {
		} catch (Exception e) {}
		return false;
	}
	
}
