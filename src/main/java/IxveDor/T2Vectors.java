/*
 * Process-wide static collections for downloaded records and pending changes: lists, invitations,
 * partners, tasks, vaults, money, diary, files, folders, tags and discussions. Any class can read
 * and change them, and they stay for as long as the class is loaded. Vector fields synchronize
 * each single call, while ArrayList fields don't, so sharing the ArrayLists between threads needs
 * outside locking. Most "updated" collections hold whole holder objects and most "deleted" ones
 * hold ids as strings.
 */
package IxveDor;

import DataHolder.DiscussionNode;
import DataHolder.T2DiaryHolder;
import DataHolder.T2FileHolder;
import DataHolder.T2FolderHolder;
import DataHolder.T2Invitation;
import DataHolder.T2ListHolder;
import DataHolder.T2MoneyHolder;
import DataHolder.T2TagHolder;
import DataHolder.T2TaskHolder;
import DataHolder.T2VaultHolder;
import DataHolder.UserPartnerAndInvitation;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Vector;

public final class T2Vectors {

	public static Vector<T2ListHolder> listVector = new Vector<T2ListHolder>();
	public static Vector<T2Invitation> invitaionVector = new Vector<T2Invitation>();
	public static Vector<UserPartnerAndInvitation> partnerVector = new Vector<UserPartnerAndInvitation>();
	public static Vector<T2Invitation> invitaionStatusVector = new Vector<T2Invitation>();
	/**
	 * Static references keep these activities reachable, so each must be removed when it finishes.
	 */
	public static Vector<Activity> appActivityHolder = new Vector<Activity>();
	public static Vector<Activity> regActivityHolder = new Vector<Activity>();

	public static ArrayList<T2TaskHolder> mtaskData = new ArrayList<T2TaskHolder>();
	public static Vector<T2TaskHolder> taskUpdatedVector = new Vector<T2TaskHolder>();
	/**
	 * Holds deleted task ids as strings, while mtaskDeletedtedVector holds whole task holders.
	 */
	public static ArrayList<String> taskDeletedtedVector = new ArrayList<String>();

	public static Vector<T2TaskHolder> mtaskDeletedtedVector = new Vector<T2TaskHolder>();

	public static Vector<T2VaultHolder> vaultVector = new Vector<T2VaultHolder>();
	public static Vector<T2VaultHolder> vaultUpdatedVector = new Vector<T2VaultHolder>();
	public static ArrayList<String> vaultDeletedVector = new ArrayList<String>();

	/**
	 * A second, separate set of vault collections. An item added to mAddedVaultObjects does not
	 * appear in vaultUpdatedVector.
	 */
	public static ArrayList<T2VaultHolder> mVaultObjects = new ArrayList<T2VaultHolder>();
	public static Vector<T2VaultHolder> mAddedVaultObjects = new Vector<T2VaultHolder>();
	public static Vector<String> mDeletedVaultObjects = new Vector<String>();

	/**
	 * mMoneyUpdatedVector and mMoneyDeletedVector are distinct from updatedMoney and deletedMoney
	 * further down. Changes in one pair don't show in the other.
	 */
	public static ArrayList<T2MoneyHolder> mMoneyObjects = new ArrayList<T2MoneyHolder>();
	public static Vector<T2MoneyHolder> mMoneyUpdatedVector = new Vector<T2MoneyHolder>();
	public static Vector<String> mMoneyDeletedVector = new Vector<String>();

	public static ArrayList<T2DiaryHolder> updatedDiary = new ArrayList<T2DiaryHolder>();
	public static ArrayList<String> deletedDiary = new ArrayList<String>();

	public static ArrayList<T2FileHolder> updatedFiles = new ArrayList<T2FileHolder>();
	public static ArrayList<String> deletedFiles = new ArrayList<String>();

	public static ArrayList<T2MoneyHolder> updatedMoney = new ArrayList<T2MoneyHolder>();
	public static ArrayList<String> deletedMoney = new ArrayList<String>();

	public static ArrayList<T2ListHolder> updatedList = new ArrayList<T2ListHolder>();
	public static ArrayList<String> deletedList = new ArrayList<String>();

	/**
	 * Holds UserPartnerAndInvitation like partnerVector, whereas invitaionVector holds
	 * T2Invitation.
	 */
	public static ArrayList<UserPartnerAndInvitation> invitations = new ArrayList<UserPartnerAndInvitation>();
	public static ArrayList<DiscussionNode> discussions = new ArrayList<DiscussionNode>();
	public static ArrayList<T2FolderHolder> folders = new ArrayList<T2FolderHolder>();
	public static ArrayList<T2TagHolder> tags = new ArrayList<T2TagHolder>();

}
