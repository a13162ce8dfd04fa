/*
 * Shows an employee's ID, passed in the fragment arguments under "TheID", as a square QR code
 * image, or an error text when no image can be made. The ID is read once in onCreate and the image
 * is built in onCreateView. The toolbar menu is attached in onViewCreated, because its provider is
 * tied to the view lifecycle. While the screen is resumed it hides the save, add-new and
 * load-holidays actions, treats the home button as a back press and sets the activity title.
 */
package com.obrolor.atdapplication.employee;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;

import com.obrolor.atdapplication.R;
import com.obrolor.atdapplication.base.EncodeBarcode;

public class ShowEmployeeIDQRCodeFragment extends Fragment {
    /**
     * Set to an empty string when the fragment has no arguments; a bundle without the "TheID" key
     * leaves it null.
     */
    private String ID;

    public ShowEmployeeIDQRCodeFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            ID = bundle.getString("TheID");
        } else {
            ID = "";
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.employee_registered_id, container, false);
        ImageView imageView = view.findViewById(R.id.imageViewQRCode);
        TextView textView = view.findViewById(R.id.textViewError);
        try {
            // Width and height come from the same integer resource, so the code is square. A null
            // bitmap or any exception while encoding shows the no-QR-code message instead, and the
            // image view is made visible only when a bitmap exists.
            Bitmap bitmap = EncodeBarcode.encodeAsBitmap(ID,
                    EncodeBarcode.convertToZXingFormat("QR Code"),
                    getResources().getInteger(R.integer.qr_code_size),
                    getResources().getInteger(R.integer.qr_code_size));
            if (bitmap == null){
                textView.setText(getString(R.string.no_qrcode_gen));
            } else {
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageBitmap(bitmap);
            }
        } catch (Exception ex ) {
            ex.printStackTrace();
            textView.setText(getString(R.string.no_qrcode_gen));
        }
        return view;
    }

    /**
     * Hides the save, add-new and load-holidays actions while this screen shows. Each lookup is
     * null-checked, so a menu without that item is left as it is.
     */
    private void createMenu(Menu menu) {
        MenuItem menuItem = menu.findItem(R.id.action_save);
        if (menuItem != null) menuItem.setVisible(false);

        MenuItem menuItemAddNew = menu.findItem(R.id.action_add_new);
        if (menuItemAddNew != null) menuItemAddNew.setVisible(false);

        MenuItem menuItemLoadHolidays = menu.findItem(R.id.action_load_holidays_cz);
        if (menuItemLoadHolidays != null) menuItemLoadHolidays.setVisible(false);

    }

    private boolean menuItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        // Only the toolbar home item is consumed and passed to the activity as a back press. Any
        // other item returns false, so other menu providers or the activity can handle it.
        if (id == android.R.id.home) {
            if (getActivity() != null) getActivity().onBackPressed();
            return true;
        }
        return false;
    }

    private void setupMenu() {
        // Bound to the view lifecycle at RESUMED: the items are added when the fragment resumes
        // and removed when it pauses. The provider is dropped with the view, so recreating the
        // view does not stack providers.
        requireActivity().addMenuProvider(new MenuProvider() {
            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                createMenu(menu);
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                return menuItemSelected(menuItem);
            }
        }, getViewLifecycleOwner(), Lifecycle.State.RESUMED);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupMenu();
    }

    @Override
    public void onResume() {
        super.onResume();
        FragmentActivity activity = getActivity();
        if ( activity != null ) activity.setTitle(getString( R.string.employee_registration_code_title));
    }
}
