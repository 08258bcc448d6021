/*
 * Holds the views of one user row in a RecyclerView list: the email and role labels and the edit
 * and delete buttons. They are looked up once per inflated row, so an adapter can rebind recycled
 * rows by writing to these public fields.
 */
package zct.sistemas.coopermaq.prime_mobile.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import zct.sistemas.coopermaq.prime_mobile.R;

public class UserItemHolder extends RecyclerView.ViewHolder{

    public TextView txtEmail;
    public TextView txtRole;
    public ImageButton btnEditar;
    public ImageButton btnExcluir;

    public UserItemHolder(View itemView){
        super(itemView);

        // Each lookup assumes the row layout defines these ids with matching view types.
        txtEmail = itemView.findViewById(R.id.txt_email_user);
        txtRole = itemView.findViewById(R.id.txt_role_user);
        // The button ids carry a _user suffix, so this row layout keeps ids separate from the
        // vehicle rows' btn_edit and btn_delete.
        btnEditar = itemView.findViewById(R.id.btn_edit_user);
        btnExcluir = itemView.findViewById(R.id.btn_delete_user);
    }
}
