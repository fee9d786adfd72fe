package com.sollator.fragment;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdalia.security.R;
import com.makeramen.roundedimageview.RoundedImageView;

import app.data.Admin;
import app.data.Member;
import app.db.DataStore;
import app.device.SessionState;
import app.device2.SyncHelper;
import app.fragment.BaseTaggedFragment;
import app.io.StreamUtils;
import app.util.AppPreferences;
import app.util.DeviceUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Edits the parent's account (name, username, e-mail, password, photo) and the members' photos.
 * Saving keeps the new name, e-mail and photos locally, queues every changed value for the
 * synchronizer and tells the host which credentials changed. The host picks photos; it recreates
 * this screen with the values typed so far (the extra_* arguments).
 */
public class SettingsEditFragment extends BaseTaggedFragment {

    public interface OnSettingsEditListener {
        void onPhotoClick();

        void onMemberClick(long memberId);

        void onAccountUpdated(boolean changedUsername, boolean changedPassword);
    }

    /** A linked member; photoUri is a newly picked photo, or null. */
    public static class MemberEditInfo implements Parcelable {
        public long memberId;
        public String name;
        public Uri photoUri;

        public MemberEditInfo(long memberId, String name) {
            this.memberId = memberId;
            this.name = name;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            parcel.writeLong(memberId);
            parcel.writeString(name);
            parcel.writeParcelable(photoUri, flags);
        }

        public static final Creator<MemberEditInfo> CREATOR = new Creator<MemberEditInfo>() {
            @Override
            public MemberEditInfo createFromParcel(Parcel parcel) {
                MemberEditInfo info = new MemberEditInfo(parcel.readLong(), parcel.readString());
                info.photoUri = parcel.readParcelable(Uri.class.getClassLoader());
                return info;
            }

            @Override
            public MemberEditInfo[] newArray(int size) {
                return new MemberEditInfo[size];
            }
        };
    }

    public OnSettingsEditListener listener;
    public Admin admin;
    public EditText nameEdit;
    public EditText usernameEdit;
    public EditText emailEdit;
    public EditText passwordEdit;
    public Uri photoUri;
    public ArrayList<MemberEditInfo> members;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = (OnSettingsEditListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings_edit, container, false);
        Context context = getContext();
        admin = DataStore.getAdminByDeviceId(context,
                DataStore.getDeviceIdByIdentifier(context, AppPreferences.getNewDeviceIdentifier(context)));
        nameEdit = view.findViewById(R.id.settings_edit_name_et);
        usernameEdit = view.findViewById(R.id.settings_edit_username_et);
        emailEdit = view.findViewById(R.id.settings_edit_email_et);
        passwordEdit = view.findViewById(R.id.settings_edit_password_et);

        Bundle args = getArguments();
        if (args != null && args.containsKey("extra_name")) {
            // Back from the photo picker: the values typed before it opened.
            nameEdit.setText(args.getString("extra_name"));
            usernameEdit.setText(args.getString("extra_username"));
            emailEdit.setText(args.getString("extra_email"));
            passwordEdit.setText(args.getString("extra_password"));
            String uri = args.getString("extra_photo_uri");
            photoUri = uri == null ? null : Uri.parse(uri);
            members = args.getParcelableArrayList("extra_member_edit_info_list");
        } else if (admin != null) {
            nameEdit.setText(admin.name);
            usernameEdit.setText(admin.username);
            emailEdit.setText(admin.email);
        }
        if (members == null) {
            members = new ArrayList<>();
            for (SessionState device : DataStore.listDevicesWithMembers(context)) {
                Member member = DataStore.getMemberByDeviceId(device.startTime, context);
                members.add(new MemberEditInfo(member.id, member.name));
            }
        }

        RoundedImageView photoView = view.findViewById(R.id.settings_edit_photo_riv);
        photoView.setOval(true);
        if (photoUri != null) {
            photoView.setImageURI(photoUri);
        } else if (admin != null && admin.photo != null) {
            photoView.setImageDrawable(DeviceUtils.bytesToDrawable(context, admin.photo));
        } else {
            photoView.setImageResource(R.drawable.ic_users_white);
        }
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPhotoClick();
            }
        });

        LinearLayout membersLayout = view.findViewById(R.id.settings_edit_members_ll);
        for (final MemberEditInfo info : members) {
            View row = inflater.inflate(R.layout.settings_edit_member_item, membersLayout, false);
            ((TextView) row.findViewById(R.id.settings_edit_member_name_tv)).setText(info.name);
            RoundedImageView memberPhoto = row.findViewById(R.id.settings_edit_member_photo_riv);
            memberPhoto.setOval(true);
            if (info.photoUri != null) {
                memberPhoto.setImageURI(info.photoUri);
            } else {
                memberPhoto.setImageResource(R.drawable.ic_default_member);
            }
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onMemberClick(info.memberId);
                }
            });
            membersLayout.addView(row);
        }
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_settings_edit, menu);
        View v = LayoutInflater.from(getContext()).inflate(R.layout.menu_top_custom, null);
        ((TextView) ((ViewGroup) v).getChildAt(0)).setText(R.string.save);
        menu.findItem(R.id.menu_settings_edit_save).setActionView(v);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    /**
     * Queues the changed account values as one update of the Admin row, and each new member photo
     * as an update of its Member row. An empty password field leaves the password as it is.
     */
    public final void save() {
        Context context = getContext();
        String name = nameEdit.getText().toString();
        String username = usernameEdit.getText().toString();
        String email = emailEdit.getText().toString();
        String password = passwordEdit.getText().toString();
        boolean changedName = !name.equals(admin.name);
        boolean changedUsername = !username.equals(admin.username) || !email.equals(admin.email);
        boolean changedPassword = !password.isEmpty();
        byte[] photo = photoUri == null ? null : readBytes(context, photoUri);

        ContentValues values = new ContentValues();
        if (changedName)
            values.put("Name", name);
        if (!email.equals(admin.email)) {
            values.put("Email", email);
            AppPreferences.setAccountEmail(context, email);
        }
        if (photo != null)
            values.put("Image", photo);
        if (values.size() > 0)
            updateRow(context, "Admin", admin.serverId, values);
        if (changedName || changedUsername || changedPassword || photo != null) {
            SyncHelper.queue(context, 3, "Admin", "Id", admin.serverId,
                    "Name", changedName ? name : null,
                    "Username", username.equals(admin.username) ? null : username,
                    "Email", email.equals(admin.email) ? null : email,
                    "Password", changedPassword ? password : null,
                    "Image", photo == null ? null : Base64.encodeToString(photo, Base64.NO_WRAP));
        }
        for (MemberEditInfo info : members) {
            byte[] memberPhoto = info.photoUri == null ? null : readBytes(context, info.photoUri);
            if (memberPhoto != null) {
                ContentValues memberValues = new ContentValues();
                memberValues.put("Image", memberPhoto);
                updateRow(context, "Member", info.memberId, memberValues);
                SyncHelper.queue(context, 3, "Member", "Id", info.memberId,
                        "Image", Base64.encodeToString(memberPhoto, Base64.NO_WRAP));
            }
        }
        listener.onAccountUpdated(changedUsername, changedPassword);
    }

    public static void updateRow(Context context, String table, long id, ContentValues values) {
        DataStore.openDatabase(context);
        DataStore.database.update(table, values, "Id = ?", new String[]{String.valueOf(id)});
        DataStore.closeDatabase();
    }

    /** The file's bytes, or null when it cannot be read. */
    public static byte[] readBytes(Context context, Uri uri) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return StreamUtils.readBytes(in);
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public String getFragmentTag() {
        return "SettingsEditFragment";
    }
}
