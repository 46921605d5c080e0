/*
 * Wraps Firebase Realtime Database and Auth for the signed-in user, keeping all data under a node
 * named by the user's uid with "settings" and "entries" children. Settings and entries are read
 * once and passed on (settings to CloudSettingsHelper, entries to update), while a child listener
 * ordered by "index" can stream entry changes. Writes go straight to child nodes by key, and
 * addEntry reads the whole list first to pick the next index. Every reference goes through
 * getRefUser, which needs a signed-in user, so isAllowed should be true first, as load checks.
 */
package com.mk.sign.data

import android.util.Log
import com.google.firebase.FirebaseApp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.mk.sign.bases.Soil
import com.mk.sign.data.models.Entry
import com.mk.sign.entries.adapters.EntryAdapter
import com.mk.sign.settings.helpers.CloudSettingsHelper
import com.mk.sign.settings.models.CloudSettings
import com.mk.sign.utilities.PROVIDER_TWITTER
import com.mk.sign.utilities.TWITTER_IMAGE_NORMAL
import com.mk.sign.utilities.UNKNOWN_USER_IMAGE
import com.mk.sign.utilities.isSynchronizeSettings
import com.mk.sign.utilities.update

object Firebase {
    private val TAG = Firebase::class.java.simpleName
    private val NODE_SETTINGS = "settings"
    private val NODE_ENTRIES = "entries"

    private var firebaseDatabase: FirebaseDatabase? = null

    /**
     * Persistence is only turned on when a FirebaseApp exists, and the database rejects this
     * setting once the instance has been used, so this must run before any other database call.
     */
    fun init(){
        if (FirebaseApp.getApps(Soil.ctx).isNotEmpty())
            FirebaseDatabase.getInstance().setPersistenceEnabled(true)
    }

    fun load(){
        // Settings are fetched only for a signed-in user who has synchronisation turned on.
        if (isAllowed() && isSynchronizeSettings())
            loadSettings()
    }

    fun updateSettings(settings: CloudSettings){
        getRefSettings().setValue(settings)
    }

    /**
     * Reads the settings node once, and a node with no value leaves the local settings untouched.
     */
    private fun loadSettings(){
        getRefSettings()?.addListenerForSingleValueEvent(object : ValueEventListener{
            override fun onCancelled(error: DatabaseError?) {
                Log.d(TAG, "loadSettings: onCancelled: ")
            }
            override fun onDataChange(snapshot: DataSnapshot?) {
                Log.d(TAG, "loadSettings: onDataChange: CloudSettings loaded ")
                if (snapshot?.value != null){
                    snapshot.getValue(CloudSettings::class.java)?.let {
                        CloudSettingsHelper.applyCloudSettings(it)
                    }
                }
            }
        })
    }
    /**
     * Reads all entries once, maps each child to an Entry with its node key copied in, and drops
     * children that map to null. A missing node skips update entirely.
     */
    fun loadEntries(){
        getRefEntries()?.addListenerForSingleValueEvent(object : ValueEventListener{
            override fun onCancelled(error: DatabaseError?) {
                    Log.d(TAG, "loadEntries: onCancelled: ")
            }
            override fun onDataChange(snapshot: DataSnapshot?) {
                Log.d(TAG, "loadEntries: onDataChange: CloudSettings loaded ")
                if (snapshot?.value != null){
                    update(snapshot.children?.mapNotNull { with(it.getValue(Entry::class.java)) { this?.key = it.key;this}} ?: mutableListOf())
                }
            }
        })
    }

    fun addEntry(entry: Entry){
        getRefEntries().addListenerForSingleValueEvent(object : ValueEventListener{
            override fun onCancelled(error: DatabaseError?) {
                Log.d(TAG, "onCategorySelectionCancelled: ")
            }
            override fun onDataChange(snapshot: DataSnapshot?) {
                Log.d(TAG, "onDataChange: ")
                // The new entry's index is the number of stored children, so with 3 entries
                // already saved it gets index 3 and sorts last.
                entry.index = snapshot?.children?.count() ?: 300
                // Each stored entry gets its node key copied in before update, so local copies can
                // later be changed or deleted by key; the new entry is kept at the end of them.
                snapshot?.children?.mapNotNull { with(it.getValue(Entry::class.java)) { this?.key = it.key;this}} ?.let { update(it + entry) }
                // push() makes a fresh unique child key, and the remote write happens after the
                // local list is updated.
                getRefEntries().push().setValue(entry)
            }
        })
    }

    fun changeEntry(changedEntry: Entry, key: String){
        getRefEntries().child(key).setValue(changedEntry)
    }

    /**
     * Writes only the index field and leaves the rest of the stored entry as it is.
     */
    fun setEntryIndex(index: Int, key: String){
        getRefEntries().child(key).child("index").setValue(index)
    }

    fun deleteEntry(key: String){
        // Writing null removes the entry's node.
        getRefEntries().child(key).setValue(null)
    }

    /**
     * The child listener gets each entry in index order, and the single read on the same query
     * tells the caller when the initial load has finished or was cancelled.
     */
    fun appendEntryChildListener(listener: ChildEventListener, listenerLoaded: EntryAdapter.Status){
        getRefEntries().orderByChild("index").addChildEventListener(listener)
        getRefEntries().orderByChild("index").addListenerForSingleValueEvent(object : ValueEventListener{
            override fun onCancelled(error: DatabaseError?) {listenerLoaded.onCancelled()}
            override fun onDataChange(snapshot: DataSnapshot?) {listenerLoaded.onLoaded()}
        })
    }

    fun removeEntryChildListener(listener: ChildEventListener){
        getRefEntries().removeEventListener(listener)
    }

    /**
     * The instance is fetched on first call and reused afterwards.
     */
    fun getDatabase(): FirebaseDatabase {
        if (firebaseDatabase == null)
            firebaseDatabase = FirebaseDatabase.getInstance()

        return firebaseDatabase!!
    }

    private fun getRefUser(): DatabaseReference{
        return getDatabase().reference.child(FirebaseAuth.getInstance().currentUser!!.uid)
    }

    private fun getRefEntries(): DatabaseReference {return getRefUser().child(NODE_ENTRIES)}
    private fun getRefSettings(): DatabaseReference {return getRefUser().child(NODE_SETTINGS)}

    fun isAllowed(): Boolean {
        return FirebaseAuth.getInstance()?.currentUser?.uid != null
    }

    fun getUserDisplayName(): String {
        return FirebaseAuth.getInstance()?.currentUser?.displayName ?: ""
    }

    fun isAnonymous(): Boolean {
        return FirebaseAuth.getInstance()?.currentUser?.isAnonymous ?: false
    }

    /**
     * Uses the last Twitter provider's photo if there is one, then the account photo, and falls
     * back to UNKNOWN_USER_IMAGE.
     */
    fun getUserAvatar(): String {
        var avatar = UNKNOWN_USER_IMAGE
        val firebaseUser = FirebaseAuth.getInstance().currentUser
        val providerData = firebaseUser?.providerData?.filter { it.providerId == PROVIDER_TWITTER }?.lastOrNull()

        // Dropping the "_normal" suffix gives the full-size Twitter image
        if (providerData != null)
            avatar = "${providerData.photoUrl}".replace(TWITTER_IMAGE_NORMAL, "")

        if (providerData == null && firebaseUser?.photoUrl != null)
            avatar = "${firebaseUser.photoUrl}"

        return avatar
    }
}
