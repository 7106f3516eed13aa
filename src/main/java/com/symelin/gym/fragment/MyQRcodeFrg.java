/*
 * Shows the logged-in user's QR code and nickname on the second page of the scan screen. The code
 * is drawn from the user held by UserHolder when the view is created and is not refreshed
 * afterwards.
 */
package com.symelin.gym.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.symelin.gym.R;
import com.symelin.gym.domain.User;
import com.symelin.gym.domain.UserHolder;
import com.symelin.gym.utils.DensityUtil;
import com.uuzuche.lib_zxing.activity.CodeUtils;

/**
 * 我的二维码(扫码页的第二页):显示当前登录用户的二维码和昵称
 */
public class MyQRcodeFrg extends Fragment {

    public MyQRcodeFrg() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.frg_my_qrcode, container, false);
        ImageView ivQrcode = (ImageView) view.findViewById(R.id.iv_qrcode);
        TextView tvName = (TextView) view.findViewById(R.id.tv_name);

        // The scan screen opens only when logged in, but the user info may not have loaded yet.
        User user = UserHolder.create().getUser();
        if (user != null) {
            // 二维码内容:用户的qrCode,没有时用用户id
            String code = TextUtils.isEmpty(user.getQrCode()) ? String.valueOf(user.getId()) : user.getQrCode();
            // 200dp converted to pixels, so the code looks the same size on every screen. For
            // example, at density 3 it is drawn at 600 x 600 px.
            int size = DensityUtil.dip2px(getActivity(), 200);
            // Builds a square bitmap of the chosen code text at the computed pixel size.
            Bitmap bitmap = CodeUtils.createImage(code, size, size, null);
            ivQrcode.setImageBitmap(bitmap);
            tvName.setText(user.getNickname());
        }
        // When no user is loaded yet, the view is returned with the image and name left as the
        // layout defines them.
        return view;
    }
}
