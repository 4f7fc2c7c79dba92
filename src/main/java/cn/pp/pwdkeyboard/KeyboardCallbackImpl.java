/*
 * Applies the keyboard view's key events to the owning PPKeyboard's shared state: encryptedDigits,
 * keyBuffer, the dot images and the confirm button. Each new digit is written into keyBuffer at
 * its position, encrypted through the native helper, and the resulting block overwrites that
 * position and is appended to the list. Deleting drops the last block and rebuilds keyBuffer from
 * the blocks that remain.
 */
package cn.pp.pwdkeyboard;

/**
 *
 * Keyboard Callback
 *
 */
class KeyboardCallbackImpl implements KeyboardCallback {
    final PPKeyboard owner;
    KeyboardCallbackImpl(PPKeyboard keyboard) {
        this.owner = keyboard;
    }

    @Override
    public void onDismissed(int keyCode) {
        this.owner.dismissIfShowing(keyCode);
    }

    @Override
    public void addDigit(String digit) {
        // Input is capped at six digits, and at the cap a further key only re-enables the confirm
        // button.
        if (this.owner.encryptedDigits.size() < 6) {
            this.owner.viewBuilder.confirmButton.setEnabled(false);

            int index = this.owner.encryptedDigits.size();

            // The first digit zeroes keyBuffer so bytes from an earlier entry do not reach
            // encryptBlock.
            if (index == 0) {
                System.arraycopy(new byte[6], 0, this.owner.keyBuffer, index, 6);
            }
            System.arraycopy(digit.getBytes(), 0, this.owner.keyBuffer, index, digit.getBytes().length);

            byte[] block = this.owner.nativeInit.encryptBlock(this.owner.keyBuffer, 1);

            System.arraycopy(block, 0, this.owner.keyBuffer, index, block.length);

            this.owner.encryptedDigits.add(block);

            this.owner.viewBuilder.digitImages[index].setImageDrawable(this.owner.viewBuilder.getDotDrawable());
            // Reports the previous count and then the new one, e.g. 2 then 3 for a third digit.
            this.owner.pwdListener.onPwdChange(this.owner.encryptedDigits.size()-1, this.owner.encryptedDigits.size());

            if (this.owner.encryptedDigits.size() == 6) {
                this.owner.viewBuilder.confirmButton.setEnabled(true);
            }
        } else {
            this.owner.viewBuilder.confirmButton.setEnabled(true);
        }
    }

    @Override
    public void deleteLastDigit() {
        this.owner.viewBuilder.confirmButton.setEnabled(false);

        int index = this.owner.encryptedDigits.size();

        if (index > 0) {
            this.owner.viewBuilder.digitImages[index - 1].setImageDrawable(null);

            // With one digit left only the list is cleared, and the next first digit zeroes
            // keyBuffer.
            if (this.owner.encryptedDigits.size() > 1) {
                this.owner.encryptedDigits.remove(this.owner.encryptedDigits.size() - 1);

                System.arraycopy(new byte[6], 0, this.owner.keyBuffer, 0, 6);
                System.arraycopy(this.owner.getPwdBytes(), 0, this.owner.keyBuffer, 0, this.owner.getPwdBytes().length);
            } else if (this.owner.encryptedDigits.size() == 1) {
                this.owner.encryptedDigits.clear();
            }
            // Old count and then new count, e.g. 3 then 2.
            this.owner.pwdListener.onPwdChange(this.owner.encryptedDigits.size()+1, this.owner.encryptedDigits.size());
        }
    }
}
