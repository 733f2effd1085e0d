/*
 * Shows a product details screen built from text views that initView binds from the layout. One
 * click listener serves the scan button and the back image and tells them apart by id. The scan
 * button starts CaptureActivity for a result, and the back image closes the screen.
 */
package com.telvitor.lande.oupai_no_login.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.client.android.CaptureActivity;
import com.telvitor.lande.oupai_no_login.R;

/**
 * 产品信息
 */
public class ProductInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code passed to startActivityForResult when the scanner opens. A result for that
     * launch arrives in onActivityResult carrying this value.
     */
    private final int REQUEST_QR_CODE = 3;

    //    产品信息
    private TextView mVINNo;
    private TextView mName;
    private TextView mModel;
    private TextView mConfiguration;
    private TextView mBarCode;
    private TextView mVIN;
    private TextView mMachineNo;
    private TextView mProducedDate;
    private TextView mVoltage;
    private TextView mWheelDiameter;
    private TextView mPolesNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_info);

        // Must run after setContentView, because findViewById searches only the layout inflated
        // there.
        initView();
    }


    private void initView() {
//        产品信息
        mVINNo = (TextView) findViewById(R.id.txt_vin_no);
        mName = (TextView) findViewById(R.id.txt_name);
        mModel = (TextView) findViewById(R.id.txt_model);
        mConfiguration = (TextView) findViewById(R.id.txt_configuration);
        mBarCode = (TextView) findViewById(R.id.txt_bar_code);
        mVIN = (TextView) findViewById(R.id.txt_vin);
        mMachineNo = (TextView) findViewById(R.id.txt_machine_no);
        mProducedDate = (TextView) findViewById(R.id.txt_date_of_production);
        mVoltage = (TextView) findViewById(R.id.txt_voltage);
        mWheelDiameter = (TextView) findViewById(R.id.txt_wheel_diameter);
        mPolesNumber = (TextView) findViewById(R.id.txt_number_of_poles);
        // The button is kept local because only its listener is needed after setup.
        Button mBtnScanBarCode = (Button) findViewById(R.id.btn_scan_bar_code);
        mBtnScanBarCode.setOnClickListener(this);

        ImageView ivBack = (ImageView) findViewById(R.id.back);
        ivBack.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens the scanner as a child activity rather than replacing this screen, so this
            // screen stays on the back stack.
            case R.id.btn_scan_bar_code:
                Intent i = new Intent(this, CaptureActivity.class);
                startActivityForResult(i, REQUEST_QR_CODE);
                break;

            case R.id.back:
                finish();
                break;
        }
    }
}
