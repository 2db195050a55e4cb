/*
 * Modal dialog that lists the permissions the app needs, shows agreement links, and asks the
 * hosting BaseActivity to request every listed permission on grant. newInstance stores the list
 * and an inner flag in the arguments, and onCreateView reads them back. onViewCreated then builds
 * the list, the linked text and the button handlers, and onStart sizes the window. The inner flag
 * switches the button labels, hides the links and stops the disagree button from ending the
 * process. Both the listener and the result callback are optional and are read only when a button
 * is pressed.
 */
package com.cyrilio.jingcallshow.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrilio.jingcallshow.R;
import com.cyrilio.jingcallshow.base.BaseActivity;
import com.cyrilio.jingcallshow.bean.PermissionItem;
import com.cyrilio.jingcallshow.view.activity.WebDetailActivity;
import com.cyrilio.jingcallshow.view.adapter.PermissionAdapter;

import java.util.ArrayList;
import java.util.List;

public class PermissionRequestDialog extends android.support.v4.app.DialogFragment {


  private List<PermissionItem> permissions;
  private BaseActivity.PermissionCallback resultCallback;
  private PermissionAdapter adapter;
  private TextView titleView;
  private TextView linksView;
  private ImageView closeButton;
  private TextView grantButton;
  private RecyclerView permissionList;
  private PermissionDialogListener listener;
  private View rootView;
  private TextView disagreeButton;
  private TextView permissionDescTitle;
  /**
   * Read from the arguments. When true, the links are hidden and disagree only dismisses instead
   * of calling System.exit.
   */
  private boolean isInner;

  public static PermissionRequestDialog newInstance(
      ArrayList<PermissionItem> permissions, boolean inner) {
    PermissionRequestDialog dialog = new PermissionRequestDialog();
    Bundle args = new Bundle();
    args.putParcelableArrayList("permissions", permissions);
    args.putBoolean("inner", inner);
    dialog.setArguments(args);
    // Back presses and outside taps cannot cancel it; one of the close, grant or disagree buttons
    // must be pressed.
    dialog.setCancelable(false);
    return dialog;
  }

  /**
   * 请求权限
   */
  private void grantPermissions(BaseActivity.PermissionCallback callback) {
    List<String> requestPermissionList = new ArrayList<>();
    if (permissions != null && permissions.size() > 0) {
      for (PermissionItem item : permissions) {
        requestPermissionList.addAll(item.getPermissionList());
      }
      String[] permissionArray = new String[requestPermissionList.size()];
      for (int i = 0; i < requestPermissionList.size(); i++) {
        permissionArray[i] = requestPermissionList.get(i);
      }
      if (requireActivity() instanceof BaseActivity) {
        ((BaseActivity) requireActivity())
            .requestPermissions(requireActivity(), permissionArray, callback);
      }
    }
    getDialog().dismiss();
  }

  public void setResultCallback(BaseActivity.PermissionCallback callback) {
    this.resultCallback = callback;
  }

  public void setListener(PermissionDialogListener listener) {
    this.listener = listener;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {

    int style = android.support.v4.app.DialogFragment.STYLE_NO_FRAME;
    int theme;
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
      theme = android.R.style.Theme_Material_Dialog_Alert;
    } else {
      theme = android.R.style.Holo_Light_ButtonBar_AlertDialog;
    }
    setStyle(style, theme);

    if (getDialog() != null) {
      getDialog().setCancelable(false);
      getDialog().setCanceledOnTouchOutside(false);

    }

    if (getDialog() != null && getDialog().getWindow() != null) {
      // requestFeature has to run before the dialog window gets its content, which is why it is
      // done here during view creation.
      getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    }

    if (getArguments() != null) {
      // The arguments are read here, so permissions and isInner hold their values only once the
      // view exists; onViewCreated relies on this.
      permissions = getArguments().getParcelableArrayList("permissions");
      isInner = getArguments().getBoolean("inner");
    }
    rootView = inflater.inflate(R.layout.permission_request_dialog, container, false);
    return rootView;
  }

  @Override
  public void onStart() {
    super.onStart();
    if (getDialog() != null && getDialog().getWindow() != null) {
      WindowManager.LayoutParams layoutParams = getDialog().getWindow().getAttributes();
      assert getContext() != null;
      int width = getContext().getResources().getDisplayMetrics().widthPixels;
      // Takes 90% of the screen width: on a 1080-pixel display, (int)(1080 * 0.90) = 972 pixels.
      // The height follows the content.
      layoutParams.width = (int) (width * 0.90);
      layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
      layoutParams.gravity = Gravity.CENTER;
      getDialog().getWindow().setAttributes(layoutParams);
    }
  }

  @SuppressLint("SetTextI18n")
  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    adapter = new PermissionAdapter(permissions);
    titleView = rootView.findViewById(R.id.dialog_title);
    linksView = rootView.findViewById(R.id.dialog_links);
    closeButton = rootView.findViewById(R.id.close_dialog);
    disagreeButton = rootView.findViewById(R.id.disagree_exit);
    permissionDescTitle = rootView.findViewById(R.id.permission_desc_title);
    grantButton = rootView.findViewById(R.id.grant_permissions);
    permissionList = rootView.findViewById(R.id.permission_list);
    permissionList.setLayoutManager(new LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false));
    permissionList.setAdapter(adapter);
    titleView.setText(requireContext().getResources().getString(R.string.app_name));

    // The text is appended piece by piece, and the start and end offsets of part2, append1 and
    // part4 are recorded so that spans cover exactly those three links. For example, with a
    // 10-character part1 and a 6-character part2, the first link covers offsets 10 to 16.
    SpannableStringBuilder sBuilder = new SpannableStringBuilder();
    sBuilder.append(requireContext().getString(R.string.permission_part1));
    int startIndex1 = sBuilder.length();
    sBuilder.append(requireContext().getString(R.string.permission_part2));
    int endIndex1 = sBuilder.length();

    sBuilder.append(requireContext().getString(R.string.permission_append2));
    int startIndex2 = sBuilder.length();
    sBuilder.append(requireContext().getString(R.string.permission_append1));
    int endIndex2 = sBuilder.length();

    sBuilder.append(requireContext().getString(R.string.permission_part3));
    int startIndex3 = sBuilder.length();
    sBuilder.append(requireContext().getString(R.string.permission_part4));
    int endIndex3 = sBuilder.length();
    sBuilder.append(requireContext().getString(R.string.permission_part5));

    ClickableSpan clickableIntroduction = new ClickableSpan() {
      @Override
      public void onClick(View widget) {
        WebDetailActivity.start(requireContext(), "隐私政策", "http://config.example/privacy.html");
      }
    };

    ClickableSpan clickableIntroduction2 = new ClickableSpan() {
      @Override
      public void onClick(View widget) {
        // This handler skips the launch when the fragment has no context.
        if (getContext() != null) {
          WebDetailActivity.start(getContext(), "个人信息清单", "http://config.example/personal_information.html");
        }
      }
    };
    ForegroundColorSpan personalSpan = new ForegroundColorSpan(
        ContextCompat.getColor(requireContext(), R.color.colorLeadHigh));
    ForegroundColorSpan privateSpan = new ForegroundColorSpan(
        ContextCompat.getColor(requireContext(), R.color.colorLeadHigh));


    ClickableSpan clickableIntroduction3 = new ClickableSpan() {
      @Override
      public void onClick(View widget) {
        WebDetailActivity.start(requireContext(), "用户协议", "http://config.example/user_agreement.txt");
      }
    };

    ForegroundColorSpan protocolSpan = new ForegroundColorSpan(
        ContextCompat.getColor(requireContext(), R.color.colorLeadHigh));

    // Each link gets a ClickableSpan and a ForegroundColorSpan over the same range, so it is both
    // colored and tappable. The first and third ranges use INCLUSIVE_EXCLUSIVE and the second uses
    // EXCLUSIVE_EXCLUSIVE.
    sBuilder.setSpan(clickableIntroduction, startIndex1, endIndex1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
    sBuilder.setSpan(privateSpan, startIndex1, endIndex1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
    sBuilder.setSpan(clickableIntroduction2, startIndex2, endIndex2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    sBuilder.setSpan(personalSpan, startIndex2, endIndex2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    sBuilder.setSpan(clickableIntroduction3, startIndex3, endIndex3, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
    sBuilder.setSpan(protocolSpan, startIndex3, endIndex3, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
    linksView.setText(sBuilder);
    // LinkMovementMethod routes taps to the ClickableSpans; without it the links would not
    // respond.
    linksView.setMovementMethod(LinkMovementMethod.getInstance());


    if (isInner) {
      linksView.setVisibility(View.GONE);
      grantButton.setText(R.string.permission_dialog_inner_granted);
      disagreeButton.setText(R.string.permission_dialog_inner_disagree);
    } else {
      linksView.setVisibility(View.VISIBLE);
      grantButton.setText(R.string.permission_dialog_granted);
      disagreeButton.setText(R.string.permission_dialog_disagree);
    }
    // The permission heading is hidden when there is nothing to list.
    permissionDescTitle.setVisibility(permissions == null || permissions.isEmpty() ? View.GONE : View.VISIBLE);


    grantButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (listener != null) {
          // The listener hears whether the list was empty before the request starts;
          // grantPermissions then dismisses the dialog in either case.
          listener.onGrant(permissions == null || permissions.isEmpty());
        }
        grantPermissions(resultCallback);
      }
    });

    disagreeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Outside inner mode, declining ends the whole process right after dismissing.
        dismiss();
        if (isInner) return;
        System.exit(0);
      }
    });
    closeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (listener != null) {
          listener.onClose();
        }
        // Closing dismisses without requesting anything or exiting, whatever isInner is.
        getDialog().dismiss();
      }
    });
  }

  /**
   * onGrant fires before the permission request, with true when there was nothing to request.
   * onClose fires only from the close button, and the disagree button reports nothing.
   */
  public interface PermissionDialogListener {

    void onGrant(boolean nothingToRequest);

    void onClose();
  }
}
