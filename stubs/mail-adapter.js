// Stand-in for a mail server, which can't be had here: parse-server's email adapter.
// Each mail (to, subject, text and the reset link in it) is written as one JSON line to
// stubs/mails.jsonl instead of being sent.
const fs = require('fs');
const path = require('path');

module.exports = function () {
  const file = path.join(__dirname, 'mails.jsonl');
  return {
    sendMail({ to, subject, text }) {
      const link = (text.match(/https?:\/\/\S+/) || [null])[0];
      return fs.promises.appendFile(file, JSON.stringify({ to, subject, text, link }) + '\n');
    },
  };
};
